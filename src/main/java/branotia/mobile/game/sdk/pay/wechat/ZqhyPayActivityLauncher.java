/*
 * Launches a named activity in another app. It passes the caller's package name, the payment URL,
 * the order number and the current screen orientation as extras.
 */
package branotia.mobile.game.sdk.pay.wechat;

import android.app.Activity;
import android.content.Intent;

public class ZqhyPayActivityLauncher {
    private static ZqhyPayActivityLauncher instance;

    private Activity activity;
    private ZqhyPayActivityLauncher(Activity activity){
        this.activity = activity;
    }

    public static ZqhyPayActivityLauncher getInstance(Activity activity) {
        // Replaces the instance on every call, so it always holds the activity passed last.
        instance = new ZqhyPayActivityLauncher(activity);
        return instance;
    }

    public void startPayActivity(String outTradeNo, String wxUrl) {
        Intent intent = new Intent();
        intent.setClassName("com.zqhy.safepay", "com.zqhy.safepay.wechatpay.PayActivity");
        intent.putExtra("package",activity.getPackageName());
        intent.putExtra("wx_url",wxUrl);
        intent.putExtra("out_trade_no", outTradeNo);
        // This is the Configuration orientation constant, such as portrait or landscape.
        int orientation = activity.getResources().getConfiguration().orientation;
        intent.putExtra("orientation",orientation);
        activity.startActivity(intent);
    }
}
