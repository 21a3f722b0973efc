/*
 * Runs on the worker thread that Judger.judge starts. It posts the parameters through
 * RemoteApi.postChannelConf and, when QdSdkManager.open_log is "1", reports the request and reply
 * through StatusReporter. It then parses the reply and calls onJudged with either the parsed
 * switches or CODE_ERROR and an all-empty JudgeResult. The callback therefore runs on this worker
 * thread, not on the UI thread.
 */
package cn.obvifen.sdk;

import android.content.Context;
import android.util.Log;

import cn.obvifen.sdk.login.remote.RemoteApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	认证相关开关
 * 
 */
final class JudgeTask implements Runnable {

	final Map params;
	final Context context;
	final JudgeCallback callback;

	JudgeTask(Map params, Context context, JudgeCallback callback) {
		this.params = params;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		// A null reply becomes "" so that the report and the emptiness check both get a string.
		String ret = RemoteApi.postChannelConf(params);
		if (ret == null) {
			ret = "";
		}


			//发送log
			if(QdSdkManager.open_log.equals("1")){
			StatusReporter.report(this.context, this.params.toString(), ret,"getStatus");
			}

		Log.e("judge ret=", ret + "");
		if (ret == null || ret.equals("")) {
			callback.onJudged(JudgeCallback.CODE_ERROR, new JudgeResult("", "", "", ""));
		} else {
			try {

				// Expected shape: a numeric "code" plus a "message" that is itself a JSON object
				// encoded as a string and parsed again below. A missing key throws JSONException
				// and ends in the error callback.
				JSONObject result = new JSONObject(ret);
				if (result != null) {
					int code = result.getInt("code");

					String message = result.getString("message");
					if (code == 0) {
						JSONObject jsonMessage = new JSONObject(message);
						if (jsonMessage != null) {
							// optString yields "" for absent keys, so missing switches arrive as
							// empty strings rather than as errors.
							String chargeSwitch = jsonMessage.optString("charge_switch");
							String reyunSwitch = jsonMessage.optString("reyun_switch");
							String webPay = jsonMessage.optString("web_pay");
							String openLog = jsonMessage.optString("open_log");
							// The constructor takes webPay, reyunSwitch, openLog and chargeSwitch
							// in that order, which differs from the order in which they are read.
							JudgeResult sdkInfo = new JudgeResult(webPay, reyunSwitch, openLog, chargeSwitch);
							callback.onJudged(code, sdkInfo);
						}
					} else {
						Log.e("judge request", "code=" + code);
						callback.onJudged(JudgeCallback.CODE_ERROR, new JudgeResult("", "", "", ""));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				callback.onJudged(JudgeCallback.CODE_ERROR, new JudgeResult("", "", "", ""));
			}
		}
	}
}
