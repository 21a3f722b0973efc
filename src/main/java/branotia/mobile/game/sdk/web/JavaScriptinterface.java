/*
 * Carries results from a page in a WebView back into native code. Each result callback moves onto
 * the UI thread, ends the hosting activity with a result code and the raw string, and forwards
 * that string to the registered SDKCallBack when its runtime type matches. The two wechat pay
 * callbacks differ: on success they start a native payment and leave the activity open, and they
 * close it only on failure. Login also passes the data to SdkManager, and exit resets SdkManager
 * when state is 1. setCallBack should be called before the page can call in, because each callback
 * reads the shared sdkCallBack field at the moment it runs.
 */
package branotia.mobile.game.sdk.web;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.util.List;

import branotia.mobile.game.sdk.callback.ExitCallBack;
import branotia.mobile.game.sdk.callback.LoginCallBack;
import branotia.mobile.game.sdk.callback.PayCallBack;
import branotia.mobile.game.sdk.callback.SDKCallBack;
import branotia.mobile.game.sdk.model.SdkManager;
import branotia.mobile.game.sdk.pay.wechat.WechatOrder;
import branotia.mobile.game.sdk.pay.wechat.WechatPayLauncher;
import branotia.mobile.game.sdk.pay.wechat.WechatTendPayLauncher;
import branotia.mobile.game.sdk.ui.H5WebActivity;
import branotia.mobile.game.sdk.utils.logger.Logger;
import branotia.mobile.game.sdk.view.FloatWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 脚本接口
 */

public class JavaScriptinterface {
    /**
     * Hosting activity. Its runOnUiThread, setResult and finish are what the result callbacks use
     * to deliver data and close the page.
     */
    private Activity mActivity;
    /**
     * Only one listener is held, and each entry point checks it with instanceof. An object that
     * implements only LoginCallBack therefore receives no pay or exit results.
     */
    private SDKCallBack sdkCallBack;

    public JavaScriptinterface(Activity activity) {
        this.mActivity = activity;
    }

    public void setCallBack(SDKCallBack callBack) {
        sdkCallBack = callBack;
    }

    public SDKCallBack getCallBack() {
        return sdkCallBack;
    }

    //设置接口名
    @JavascriptInterface
    public String getInterface() {
        // Only returns the constant, so the page can read it. Nothing here registers the object
        // under that name.
        return "jadr";
    }

    //h5登陆回掉sdk
    @JavascriptInterface
    public void loginCallback(final String data) {

        Logger.log("loginCallback");
        // Bridge methods are called off the UI thread, so the listener and finish are posted here.
        // parseUser below runs right away on the calling thread, so it may finish before or after
        // this runnable.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sdkCallBack != null) {
                    if (sdkCallBack instanceof LoginCallBack) {
                        ((LoginCallBack) sdkCallBack).onCallBack(data);
                    }
                }
                // The listener is called before finish, so it runs while the activity is still
                // alive.
                exitH5Activity(data, H5WebActivity.resultCode_login);
            }
        });
        //保存用户信息
        SdkManager.getInstance().parseUser(data);
    }

    @JavascriptInterface
    public void saveUser(String uid,String token){
        Logger.log("saveUser");
    }

    //h5支付回掉sdk
    @JavascriptInterface
    public void payCallback(final String data) {
        Logger.log("payCallback");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is the reverse of the login order: the result is set and finish is
                // requested before the pay listener runs. finish does not stop the rest of this
                // runnable.
                exitH5Activity(data, H5WebActivity.resultCode_pay);
                if (sdkCallBack != null) {
                    if (sdkCallBack instanceof PayCallBack) {
                        ((PayCallBack) sdkCallBack).onPayCallBack(data);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void wechatPayZqhyCallback(final String data) {
        Logger.log("wechatPayZqhyCallback");
        Logger.log("json:" + data);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If data is not valid JSON, the JSONException is only printed. The activity
                    // stays open and no listener is told.
                    JSONObject object = new JSONObject(data);
                    JSONObject objData = object.optJSONObject("data");
                    int state = object.optInt("state");
                    String msg = object.optString("msg");
                    // optInt gives 0 when state is missing. {"state":1,"data":{...}} starts the
                    // payment and keeps the page. {"state":0}, or state 1 without a data object,
                    // closes the page with resultCode_wechat_pay and hands the raw string to a
                    // PayCallBack.
                    if (state == 1 && objData != null) {
                        wechatZqhyPay(objData);
                    } else {
                        exitH5Activity(data, H5WebActivity.resultCode_wechat_pay);
                        if (sdkCallBack != null) {
                            if (sdkCallBack instanceof PayCallBack) {
                                ((PayCallBack) sdkCallBack).onPayCallBack(data);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void wechatPayJaldavanCallback(final String data) {
        Logger.log("wechatPayJaldavanCallback");
        Logger.log("json:" + data);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(data);
                    JSONObject objData = object.optJSONObject("data");
                    int state = object.optInt("state");
                    String msg = object.optString("msg");
                    // Same decision as the Zqhy callback. Success goes through wechatJaldavanPay,
                    // which sends the signed order fields to a different launcher.
                    if (state == 1 && objData != null) {
                        wechatJaldavanPay(objData);
                    } else {
                        exitH5Activity(data, H5WebActivity.resultCode_wechat_pay);
                        if (sdkCallBack != null) {
                            if (sdkCallBack instanceof PayCallBack) {
                                ((PayCallBack) sdkCallBack).onPayCallBack(data);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void exitCallback(final String data) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is finished before parsing. Malformed data still closes the page,
                // and only the reset and the ExitCallBack are skipped.
                exitH5Activity(data, H5WebActivity.resultCode_exit);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int state = jsonObject.optInt("state");
                    // Only state 1 clears SdkManager. Any other value, or a missing state (read as
                    // 0), keeps the stored session.
                    if (state == 1) {
                        SdkManager.getInstance().reset();
                    }
                    if (sdkCallBack != null) {
                        if (sdkCallBack instanceof ExitCallBack) {
                            ((ExitCallBack) sdkCallBack).onExit(data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 启动外部app
     *
     * @param packageName
     * @param className
     */
    @JavascriptInterface
    public void jumpOtherApp(String packageName, String className) {
        ComponentName component = new ComponentName(packageName, className);
        try {
            // The target is checked first. If it is not installed, the method returns silently. If
            // it is not exported, it logs and returns. Only after both checks is the explicit
            // intent started.
            ActivityInfo info = mActivity.getPackageManager().getActivityInfo(component, 0);
            if (!info.exported) {
                Logger.log("jumpOtherApp: activity not exported");
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the activity is not installed: nothing to start
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(component);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void closeFloatWindow() {
        // No result is set here, so the activity ends with any result set earlier, or
        // RESULT_CANCELED if none was.
        FloatWindow.getInstance(mActivity).destroy();
        mActivity.finish();
    }

    /**
     * 退出h5 activity
     */
    private void exitH5Activity(String data, int resultcode) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("callback_data", data);
        // setResult must come before finish, because a result set after the activity is finishing
        // is not delivered to the caller.
        mActivity.setResult(resultcode, resultIntent);
        mActivity.finish();
    }

    /**
     * 微信支付（zqhy）
     *
     * @param data
     */
    public void wechatZqhyPay(JSONObject data) {
        // The order is parsed before the install check. If the check fails, a toast is shown and
        // the method returns without closing the page or telling any listener. A null order does
        // nothing.
        WechatOrder order = WechatOrder.fromJson(data);
        if (!isWeixinAvilible(mActivity)) {
            Toast.makeText(mActivity, "您还未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        if (order != null) {
            //发起微信支付
            WechatPayLauncher.getInstance().launchPay(mActivity, order.getOutTradeNo(), order.getWxUrl());
        }
    }

    /**
     * jaldavan
     *
     * @param data
     */

    public void wechatJaldavanPay(JSONObject data) {
        WechatOrder order = WechatOrder.fromJson(data);
        if (!isWeixinAvilible(mActivity)) {
            Toast.makeText(mActivity, "您还未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // Passes merchant id, trade number, fee, notify URL, body, nonce and sign as given. The
        // Zqhy path passes only the trade number and wxUrl.
        if (order != null) {
            //发起微信支付
            WechatTendPayLauncher.getInstance().launchPay(mActivity, order.getMerchantId(), order.getOutTradeNo(), order.getTotalFee(), order.getSubMchNotifyUrl(), order.getBody(), order.getNonceStr(), order.getSign());
        }
    }

    /**
     * Walks the whole installed-package list looking for an exact package-name match, and returns
     * false on a null list. On newer Android releases this list holds only packages the app is
     * allowed to see.
     */
    public boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
