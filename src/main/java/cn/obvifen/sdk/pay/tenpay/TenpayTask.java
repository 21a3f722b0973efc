/*
 * Requests a Tenpay order in the background and opens its payment page in WebViewActivity.
 * doInBackground builds pay params with type "tenpay_charge" and calls RemoteApi.charge. onResult
 * passes the string to handleResponse, which dismisses the controller's dialog and reads code and
 * message from the JSON reply. On code 0 the message is parsed a second time for a url. Any other
 * code, an empty reply, or JSON that fails to parse posts a charge/fail/tenpay event.
 */
package cn.obvifen.sdk.pay.tenpay;

import android.app.Activity;
import android.util.Log;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.StatusReporter;
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.BackgroundTask;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.pay.WebViewActivity;
import cn.obvifen.sdk.ui.DialogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class TenpayTask extends BackgroundTask {

	final TenpayController controller;

	public TenpayTask(TenpayController controller) {
		this.controller = controller;
	}

	@Override
	public Activity getActivity() {
		return controller.activity;
	}

	@Override
	protected void onResult(Object result) {
		handleResponse((String) result);
	}

	protected void handleResponse(String response) {
		DialogUtil.dismiss(controller.dialog);
		if (response == null || "".equals(response)) {
			RemoteApi.postAsync(controller.activity, "charge", "fail", "tenpay");
			return;
		}
		try {
			JSONObject object = new JSONObject(response);
			if (object != null) {
				int code = object.getInt("code");
				String message = object.getString("message");
				if (code == 0) {
					// message 本身又是一个包含 url 的 JSON
					JSONObject obj = new JSONObject(message);
					String url = obj.getString("url");
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					// The order number, the constant 1 and the payment description go along with
					// the url. If the inner message has no url, the JSONException reaches the
					// catch and is reported as a fail.
					WebViewActivity.start(controller.activity, controller.orderNo, 1, url, controller.payment.getDescription());
				} else {
					Logger.debug("pay error", "" + message);
					RemoteApi.postAsync(controller.activity, "charge", "fail", "tenpay");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			RemoteApi.postAsync(controller.activity, "charge", "fail", "tenpay");
		}
	}

	@Override
	protected Object doInBackground() {
		return requestOrder();
	}

	protected String requestOrder() {
		Map<String, String> params = RequestParams.getInstance().buildPayParams(controller.payment.getMoney(), controller.payment.getProductId(), controller.payment.getProductName(), "tenpay_charge",
				controller.activity);
		String response = null;
		if (null != params) {
			response = RemoteApi.charge(params);
			Log.d("tenpay 订单", "" + response);
			// A null reply becomes "", so handleResponse reports a fail and the status report
			// never receives null.
			if (response == null) {
				response = "";
			}
			if (QdSdkManager.open_log.equals("1")) {
				StatusReporter.report(controller.activity, params.toString(), response, "tenpay_charge");
			}
		}
		return response;
	}

	@Override
	protected void onCancelled() {

	}

}
