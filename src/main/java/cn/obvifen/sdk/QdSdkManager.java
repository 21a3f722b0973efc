/*
 * Singleton facade for the SDK. init stores the configuration through RequestParams and starts a
 * switch query whose OpenLogCallback sets the static open_log flag that the background tasks check
 * before reporting. login and ChangeAccount open LoginActivity with different flags, pay opens
 * PayActivity, and rolestatis forwards to RoleStatis. StartAnimating and StopAnimating share the
 * single static loadingDialog.
 */
package cn.obvifen.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.login.LoginActivity;
import cn.obvifen.sdk.pay.PayActivity;
import cn.obvifen.sdk.pay.QdPayCallback;
import cn.obvifen.sdk.ui.DialogUtil;

/**
 * SDK的工作统筹与管理器
 *
 */
public class QdSdkManager {
    private static QdSdkManager instance;
    private static Dialog loadingDialog;
    public static int qdsdk = 0;//标示SDK
    public static int MSDN = 1;
    /**
     * Stays "" until a successful judge result sets it; only "1" turns on StatusReporter
     * reporting.
     */
    public static String open_log = "";

    /**
     * 私有化构造器
     */
    private QdSdkManager() {
    }

    /**
     * 单例
     *
     * @return
     */
    public static synchronized QdSdkManager getInstance() {
        // Lazy creation under the class lock, so concurrent callers get the same instance.
        if (instance == null) {
            instance = new QdSdkManager();
        }
        return instance;
    }

    public void StartAnimating(Activity act) {
        // Only one dialog is tracked; a second call replaces the reference, and StopAnimating
        // dismisses only the latest one.
        loadingDialog = DialogUtil.showLoading(act);
    }

    public void StopAnimating(Context act) {
        DialogUtil.dismiss(loadingDialog);
    }

    /**
     * 注销当前账户
     *
     * @param activity
     */
    public void ChangeAccount(Context activity, QdLoginCallback callback) {
        // The user is cleared before the arguments are checked, so it is cleared even when the
        // activity or callback is null.
        RequestParams.getInstance().clearUser();
        if (activity != null && callback != null) {
            // The third argument is true here and false in login, which is the only difference
            // between the two flows.
            LoginActivity.start(activity, false, true, callback);
        }
    }

    /**
     * SDK功能初始化
     *
     * @param activity
     */
    public void init(Context activity, String gameID, String channelID, String param_B, String param_C, String param_F, String param_G) {
        RequestParams.getInstance().saveConfig(activity, gameID, channelID, param_B, param_C, param_F, param_G);
        judge(activity, new OpenLogCallback(QdSdkManager.this));
    }

    public void judge(Context activity, JudgeCallback callback) {
        // Queries with an empty uid.
        Judger.judge(activity, "", callback);
    }

    /**
     * 用户登录
     *
     * @param activity
     * @param callback
     */
    public void login(Context activity, QdLoginCallback callback) {
        if (activity != null && callback != null) {
            LoginActivity.start(activity, false, false, callback);
        }
    }

    public void pay(Context activity, String productID, String goodID, int quantity, String extraData, String serverID, String roleID, QdPayCallback callback) {
        PayActivity.start(activity, productID, goodID, quantity, extraData, serverID, roleID, callback);
    }

    public void rolestatis(Context activity, Bundle bd, String action) {
        RoleStatis.sendStatis(activity, bd, action);
    }
}
