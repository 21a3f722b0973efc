/*
 * Gives a game one entry point to the platform SDK, kept as a lazily created singleton. init posts
 * the APK channel, pid and app key to the init endpoint; on success SdkManager parses and stores
 * the returned GameConfig, then the floating button is shown and initCallBack is told. login, pay
 * and exit each refuse to run until SdkManager reports initialization, then open H5WebActivity on
 * URLs built from that stored config, with pay also signing, encrypting and encoding its order
 * fields. If the first init request fails with an OkHttpException, InitUrls.initUrl is switched to
 * the backup address and init is retried once.
 */
package branotia.mobile.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.exception.OkHttpException;
import com.squareup.picasso.Picasso;

import java.util.Map;
import java.util.TreeMap;

import branotia.mobile.game.sdk.http.InitApi;
import branotia.mobile.game.sdk.callback.ExitCallBack;
import branotia.mobile.game.sdk.callback.InitCallBack;
import branotia.mobile.game.sdk.callback.LoginCallBack;
import branotia.mobile.game.sdk.callback.OnFloatViewClickCallBack;
import branotia.mobile.game.sdk.callback.PayCallBack;
import branotia.mobile.game.sdk.model.GameConfig;
import branotia.mobile.game.sdk.model.SdkManager;
import branotia.mobile.game.sdk.model.UserInfo;
import branotia.mobile.game.sdk.ui.H5WebActivity;
import branotia.mobile.game.sdk.utils.ApkChannelReader;
import branotia.mobile.game.sdk.utils.Base64Encoder;
import branotia.mobile.game.sdk.utils.Md5Utils;
import branotia.mobile.game.sdk.utils.ResourceUtils;
import branotia.mobile.game.sdk.utils.crypto.DesCipher;
import branotia.mobile.game.sdk.utils.logger.LogLevel;
import branotia.mobile.game.sdk.utils.logger.Logger;
import branotia.mobile.game.sdk.view.FloatWindow;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BranotiaApi {

    /**
     * Volatile so the double-checked locking in getInstance does not hand another thread a partly
     * built object.
     */
    private static volatile BranotiaApi instance;
    /**
     * Appended to the end of the signed string in pay but never put into the parameter map, so it
     * takes part in the MD5 sign without being sent.
     */
    private String pay_encrypt_key = "YOUR_PAY_ENCRYPT_KEY";

    /**
     * Cleared on the first OkHttpException, so the switch to the backup address and the retry
     * happen at most once for the life of the singleton; nothing here sets it back to true.
     */
    private boolean isAlternative = true;//使用备用地址，SDK初始化失败后使用备用地址再次初始化

    private BranotiaApi() {
    }

    public static BranotiaApi getInstance() {
        if (instance == null) {
            synchronized (BranotiaApi.class) {
                if (instance == null) {
                    instance = new BranotiaApi();
                }
            }
        }
        return instance;
    }

    /**
     * 设置是否显示日志
     *
     * @param isDebug
     */
    public void setLogger(boolean isDebug) {
        // isDebug true selects LogLevel.FULL and false LogLevel.NONE, which governs the
        // Logger.debug calls throughout this class.
        Logger.init().hideThreadInfo().methodCount(1).logLevel(isDebug ? LogLevel.FULL : LogLevel.NONE);
    }

    /**
     * 初始化SDK
     *
     * @param activity
     */
    public void init(final Activity activity, final int pid, final String appkey, final InitCallBack initCallBack) {
        init(activity, pid, appkey, initCallBack, null);
    }

    /**
     * 初始化SDK
     *
     * @param activity
     */
    public void init(final Activity activity, final int pid, final String appkey, final InitCallBack initCallBack, final OnFloatViewClickCallBack callBack) {
        // From Android 6.0, drawing over other apps needs the user's grant; without it the
        // settings screen opens and the method returns with no initialization and no initCallBack
        // call, so the game must call init again once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity.getApplicationContext())) {
                doInit(activity, pid, appkey, initCallBack, callBack);
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                activity.startActivity(intent);
            }
        } else {
            doInit(activity, pid, appkey, initCallBack, callBack);
        }
    }

    private void doInit(final Activity activity, final int pid, final String appkey, final InitCallBack initCallBack, final OnFloatViewClickCallBack callBack) {
        // A repeated init after success shows a toast and returns without calling initCallBack.
        if (checkInit()) {
            Toast.makeText(activity, "SDK已初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpUtils.init(activity.getApplication());
        // The channel sent with init comes from getPfValue, while login and exit build their URLs
        // from getChannel.
        final String channel = ApkChannelReader.getPfValue(activity);
        InitApi.getInstance().postParams(channel, pid, appkey, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Logger.debug("response:" + s);
                try {
                    JSONObject object = new JSONObject(s);
                    int statusCode = object.optInt("state");
                    String message = object.optString("msg");
                    // state 1 means success; parseConfig must run before showFloat, because it
                    // marks the SDK initialized and stores the GameConfig that showFloat reads,
                    // and pid is stored first so pay can sign with it.
                    if (statusCode == 1) {
                        SdkManager.getInstance().setPid(pid);
                        SdkManager.getInstance().parseConfig(s);
                        BranotiaApi.this.showFloat(activity, callBack);
                        if (initCallBack != null) {
                            initCallBack.onInitSuccess();
                        }
                    } else {
                        // Any other state, such as 0, passes the server's msg text to
                        // onInitFailure.
                        if (initCallBack != null) {
                            initCallBack.onInitFailure(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (initCallBack != null) {
                        initCallBack.onInitFailure(e.getMessage());
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Only an OkHttpException while isAlternative is still true triggers the fallback:
                // initUrl points at the backup address and the public init runs again, so the
                // overlay check repeats. Any other exception, or a second failure, goes straight
                // to onInitFailure.
                if (e instanceof OkHttpException && BranotiaApi.this.isAlternative) {
                    InitUrls.initUrl = InitUrls.backupInitUrl;
                    isAlternative = false;
                    BranotiaApi.this.init(activity, pid, appkey, initCallBack, callBack);
                } else if (initCallBack != null) {
                    initCallBack.onInitFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * 登录接口
     *
     * @param context
     * @param loginCallBack
     */
    public void login(final Activity context, final LoginCallBack loginCallBack) {
        // Like pay and exit, login checks the flag SdkManager sets in parseConfig and only shows a
        // toast when it is false.
        if (!checkInit()) {
            Toast.makeText(context, "SDK还未初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        String channel = ApkChannelReader.getChannel(context);
        // No separator is added, so loginUrl needs its own trailing slash; loginUrl "L/" and
        // channel "7" give "L/tgid/7".
        String url = SdkManager.getInstance().getConfig().getLoginUrl() + "tgid/" + channel;
        Logger.debug("login_url:" + url);
        H5WebActivity.goToWebActivity(context, url, loginCallBack);
    }

    /**
     * 支付
     *
     * @param context
     * @param amount
     * @param serverid
     * @param extendsinfo
     * @param payCallBack
     */
    public void pay(final Activity context, final String username, final String token, final String amount, final String serverid, final String extendsinfo, final PayCallBack payCallBack) {
        if (!checkInit()) {
            Toast.makeText(context, "SDK还未初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        String gameid = SdkManager.getInstance().getConfig().getGameId();
        String pid = String.valueOf(SdkManager.getInstance().getPid());
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        // Values are joined with no separators in the alphabetical order of their keys, the same
        // order the TreeMap yields, with the key last; amount "6", extendsinfo "x", gameid "9",
        // pid "2", serverid "1", time "100", token "t", username "u" give "6x921100tu" plus the
        // key.
        String data = amount + extendsinfo + gameid + pid + serverid + time + token + username + pay_encrypt_key;
        // TreeMap keeps keys sorted, so mapAndString emits them alphabetically and sign lands
        // between serverid and time.
        Map<String, String> map = new TreeMap<>();
        map.put("amount", amount);
        map.put("extendsinfo", extendsinfo);
        map.put("pid", pid);
        map.put("serverid", serverid);
        map.put("time", time);
        map.put("token", token);
        map.put("username", username);
        map.put("gameid", gameid);
        String sign = Md5Utils.md5(data);
        map.put("sign", sign);
        Logger.debug("sign:" + sign);
        try {
            // The sorted query string is DES encrypted, its bytes Base64 encoded, and the result
            // sent as the single data parameter of the pay URL.
            String des_data = mapAndString(map);
            String result_data = DesCipher.encryptString(des_data);
            String encodeBase64 = Base64Encoder.encode(result_data.getBytes());
            //拼接URL路径
            String payUrl = SdkManager.getInstance().getConfig().getPayUrl() + "?data=" + encodeBase64;
            Logger.debug("pay_url:" + payUrl);
            H5WebActivity.goToWebActivity(context, payUrl, 1, payCallBack);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出平台登录
     *
     * @param context
     * @param exitCallBack
     */
    public void exit(final Activity context, final ExitCallBack exitCallBack) {
        if (!checkInit()) {
            Toast.makeText(context, "SDK还未初始化", Toast.LENGTH_SHORT).show();
            return;
        }
        String channel = ApkChannelReader.getChannel(context);
        // Built like the login URL, from closeUrl plus "tgid/" and the channel.
        String url = SdkManager.getInstance().getConfig().getCloseUrl() + "tgid/" + channel;
        Logger.debug("exit_url:" + url);
        H5WebActivity.goToWebActivity(context, url, exitCallBack);
    }

    /**
     * 检查SDK是否初始化
     *
     * @return
     */
    private boolean checkInit() {
        return SdkManager.getInstance().isInitialized();
    }

    /**
     * 显示小游戏浮窗
     */
    public void showFloat(Activity context, OnFloatViewClickCallBack callBack) {
        // Reads config without a null check, so it expects init to have stored one; when
        // isShowBuoy is false nothing is shown and callBack is ignored.
        boolean isShow = SdkManager.getInstance().getConfig().isShowBuoy();
        if (isShow) {
            GameConfig config = SdkManager.getInstance().getConfig();
            if (config.getBuoyIconRemote() == 1) {
                ImageView imageView = new ImageView(context);
                Picasso.with(context)
                        .load(config.getBuoyIconLeft())
                        .into(imageView);
                Picasso.with(context).
                        load(config.getBuoyIconRight()).
                        into(imageView);
            }
            FloatWindow window = FloatWindow.getInstance(context.getApplicationContext());
            //本地图标
            int iconNormal = ResourceUtils.getResourceId(context, "drawable", "cy_icon_normal");
            int iconLeft = ResourceUtils.getResourceId(context, "drawable", "cy_icon_left");
            int iconRight = ResourceUtils.getResourceId(context, "drawable", "cy_icon_right");
            window.setIcons(iconNormal, iconLeft, iconRight);
            //远程图标
            window.setUseHttpIcon(1 == config.getBuoyIconRemote());
            window.setHttpIcon(config.getBuoyIcon(), config.getBuoyIconLeft(), config.getBuoyIconRight());
            window.addBtn();
            if (callBack != null) {
                window.setOnFloatViewClickCallBack(callBack);
            }
        }
    }

    /**
     * 设置悬浮框点击事件
     *
     * @param activity
     */
    public void setFloatViewClickable(final Activity activity) {
        // username and token are appended only when a user is stored and both are non-empty, so
        // buoyUrl "B/", username "u", token "t" yield "B/username/u/token/t"; otherwise the bare
        // buoyUrl opens.
        String floatUrl = SdkManager.getInstance().getConfig().getBuoyUrl();
        UserInfo info = SdkManager.getInstance().getUser();
        if (info != null && !TextUtils.isEmpty(info.getUsername()) && !TextUtils.isEmpty(info.getToken())) {
            floatUrl += "username/" + info.getUsername() + "/token/" + info.getToken();
        }
        Intent intent = new Intent(activity, H5WebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", floatUrl);
        activity.startActivity(intent);
    }

    /**
     * 拼接Map中的数据成字符串，用&连接
     *
     * @param data_map
     * @return
     */
    private String mapAndString(Map<String, String> data_map) {
        // Joins entries as key=value pairs separated by &, in the map's iteration order, then
        // drops the trailing &; {a=1, b=2} gives "a=1&b=2". An empty map would make substring
        // throw, which pay never hits since its map holds nine entries.
        String data = "";
        for (String key : data_map.keySet()) {
            data += key + "=" + data_map.get(key) + "&";
        }
        Logger.debug("result:" + data);
        data = data.substring(0, data.length() - 1);
        return data;
    }
}
