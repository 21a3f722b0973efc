/*
 * Builds log parameters from a request's text, its reply and an interface type, then runs a
 * RequestTask on a new thread without waiting. Null parameters are logged and dropped.
 */
package cn.obvifen.sdk;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import cn.obvifen.sdk.api.RequestParams;

import java.util.Map;

/**
 * 状态上报,用故汇报给服务器
 * 
 */
public class StatusReporter {

    public static int TYPE_NONE = 0;
    public static int TYPE_ACTIVE = 1;
    private static Judger judger;
    private static Thread worker = null;
    private static Dialog dialog;

    /**
     * 处理方法，只负责发送过去，不管有没有回复
     * 
     * @param context
     * @param msg
     */
    public static void report(Context context, String msg, String retMsg, String interfaceType) {
            // Called from the JudgeTask and RoleStatisTask worker threads, so each report starts a
            // further thread from there.
            Map params = RequestParams.getInstance().buildLogParams(context, msg, retMsg, interfaceType);
            if (params == null) {
                Log.e("Judge", "params is null");
            } else {
                worker = new Thread(new RequestTask(params));
                worker.start();
            }
        }
}
