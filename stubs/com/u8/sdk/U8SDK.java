/*
 * Stand-in for the U8 host SDK (com.u8.sdk), which is not published anywhere. Only the members the
 * LHH plug-in calls, plus the host's part: it takes the game's activity and params, creates the
 * plug-ins LHHUser and LHHPay, hands the activity's pause/resume/destroy to the plug-in's callback
 * and passes the plug-in's results on to the game's listener.
 */
package com.u8.sdk;

import android.app.Activity;

public class U8SDK {

    /** What the game hears back from the plug-in. */
    public interface Listener {
        void onResult(int code, String msg);

        void onLoginResult(String result);
    }

    private static U8SDK instance;

    private Activity context;
    private SDKParams params;
    private Listener listener;
    private ActivityCallbackAdapter activityCallback;
    private U8UserAdapter user;
    private IPay pay;

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public void init(Activity activity, SDKParams params, Listener listener) {
        this.context = activity;
        this.params = params;
        this.listener = listener;
        user = new LHHUser(activity);
        pay = new LHHPay(activity);
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return params;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallback = callback;
    }

    public void onResult(int code, String msg) {
        listener.onResult(code, msg);
    }

    public void onLoginResult(String result) {
        listener.onLoginResult(result);
    }

    public void login() {
        user.login();
    }

    public void exit() {
        user.exit();
    }

    public void pay(PayParams data) {
        pay.pay(data);
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onDestroy() {
        if (activityCallback != null) activityCallback.onDestroy();
    }
}
