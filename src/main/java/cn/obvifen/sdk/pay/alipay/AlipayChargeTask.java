/*
 * Requests a pay order for an Alipay charge in the background and acts on the server's JSON reply.
 * doInBackground builds pay params from the view's payment with type "alipay_charge" and sends
 * them with RemoteApi.charge. onResult casts the result to String and hands it to handleResponse.
 * handleResponse dismisses the view's loading dialog, then either starts AlipayPayThread or posts
 * a charge/fail/alipay event.
 */
package cn.obvifen.sdk.pay.alipay;

import android.app.Activity;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.StatusReporter;
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.BackgroundTask;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.ui.DialogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AlipayChargeTask extends BackgroundTask {

	final AlipayChargeView chargeView;

	public AlipayChargeTask(AlipayChargeView view) {
		chargeView = view;
	}

	@Override
	public Activity getActivity() {
		return chargeView.activity;
	}

	@Override
	protected void onResult(Object result) {
		handleResponse((String) result);
	}

	/**
	 * A null or empty reply, text that is not JSON, and a reply missing code or message all end in
	 * the same charge/fail/alipay post.
	 */
	protected void handleResponse(String response) {
		DialogUtil.dismiss(chargeView.dialog);
		if (response == null || "".equals(response)) {
			RemoteApi.postAsync(chargeView.activity, "charge", "fail", "alipay");
			return;
		}
		try {
			JSONObject object = new JSONObject(response);
			if (object != null) {
				int code = object.getInt("code");
				String message = object.getString("message");
				// Only code 0 starts the payment thread, and the message is passed to it as the
				// payment data. Any other code is reported as a failed charge.
				if (code == 0) {
					(new AlipayPayThread(chargeView, message)).start();
				} else {
					RemoteApi.postAsync(chargeView.activity, "charge", "fail", "alipay");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			RemoteApi.postAsync(chargeView.activity, "charge", "fail", "alipay");
		}
	}

	@Override
	protected Object doInBackground() {
		return requestOrder();
	}

	protected String requestOrder() {
		Map<String, String> params = RequestParams.getInstance().buildPayParams(chargeView.payment.getMoney(), chargeView.payment.getProductId(), chargeView.payment.getProductName(), "alipay_charge",
				chargeView.activity);
		// The reply stays null when params are null, so handleResponse reports a fail. A null
		// server reply becomes "", which has the same effect and keeps null out of the status
		// report.
		String response = null;
		if (null != params) {
			response = RemoteApi.charge(params);
			Logger.debug("alipay 订单", "" + response);
			if (response == null) {
				response = "";
			}
			// Params and reply are reported only when open_log is exactly "1".
			if (QdSdkManager.open_log.equals("1")) {
				StatusReporter.report(chargeView.activity, params.toString(), response, "alipay_charge");
			}
		}
		return response;
	}

	@Override
	protected void onCancelled() {

	}

}
