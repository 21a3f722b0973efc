/*
 * Reads the service QQ and hotline from the app's manifest meta-data, and names the first account
 * the account store returns.
 */
package cn.obvifen.sdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

import cn.obvifen.sdk.login.remote.AccountRecord2;
import cn.obvifen.sdk.login.remote.AccountStore;

/**
 * Service contacts from the app's manifest meta-data (OBVIFEN_QQ, OBVIFEN_HOTLINE) and the last
 * stored user.
 */
public class DeviceInfo {

    public static String getQq(Context context) {
        return metaData(context, "OBVIFEN_QQ");
    }

    public static String getHotline(Context context) {
        return metaData(context, "OBVIFEN_HOTLINE");
    }

    /** The name of the last stored account, or null. */
    public static String getLocalUser(Context context) {
        ArrayList<AccountRecord2> records = new AccountStore(context).getAccounts();
        // Null when the store holds no accounts.
        return records.isEmpty() ? null : records.get(0).userName;
    }

    private static String metaData(Context context, String name) {
        try {
            Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A missing bundle, key or package each give "". Non-string values, such as integer
            // meta-data, are turned into their text.
            Object value = data == null ? null : data.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
