/*
 * Builds the status parameters for a uid and runs a JudgeTask on a new thread. judge returns at
 * once, and the callback fires later on that thread.
 */
package cn.obvifen.sdk;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import cn.obvifen.sdk.api.RequestParams;

import java.util.Map;

/**
 * SDK开关管理
 */
public class Judger {

    private static Judger instance;
    private static Dialog dialog;
    private static Thread worker = null;
    public static int MODE_NONE = 0;
    public static int MODE_ACTIVE = 1;

    public Judger() {
    }
	/**
	 * 判断开关（认证相关）
	 * 
	 * @param context
	 * @param uid
	 * @param callback
	 */
	public static void judge(Context context, String uid,
			JudgeCallback callback) {
		Map params = RequestParams.getInstance().buildStatusParams(context,
				uid);
		// When the parameters are null, the failure is only logged and the callback is never
		// called.
		if (params == null) {
			Log.e("Judge", "params is null");
		} else {
			worker = new Thread(new JudgeTask(params, context, callback));
			worker.start();
		}
	}
}
