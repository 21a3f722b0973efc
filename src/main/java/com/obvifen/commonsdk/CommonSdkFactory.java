package com.obvifen.commonsdk;

import android.app.Activity;

import java.util.List;
import java.util.Map;

import cn.obvifen.sdk.QdSdkManager;

/**
 * Makes the one common SDK object; on first use it starts the obvifen SDK with the [qdsdk] section
 * (game_id, channel_id, login_key) of the asset config.
 */
public class CommonSdkFactory {
    public static final String CONFIG_FILE = "obvifen_commonsdk.ini";
    private static CommonSdk sdk;

    /**
     * Synchronized so the SDK init runs only once. Later calls return the first object and ignore
     * their activity and callback.
     */
    public static synchronized CommonSdk getSdk(Activity activity, CommonSdkCallback callback) {
        if (sdk == null) {
            Map<String, List<String>> conf = new QdConfigReader(activity, CONFIG_FILE).get("qdsdk");
            QdSdkManager.getInstance().init(activity, first(conf, "game_id"), first(conf, "channel_id"),
                    first(conf, "login_key"), "", "", "");
            sdk = new CommonSdk(activity, callback);
        }
        return sdk;
    }

    private static String first(Map<String, List<String>> conf, String key) {
        List<String> values = conf == null ? null : conf.get(key);
        // A missing section, key or list, or an empty list, gives "".
        return values == null || values.isEmpty() ? "" : values.get(0);
    }
}
