/*
 * Submits a prepaid card charge in the background and maps the server's numeric reply code to a
 * tip. doInBackground sends the card fields with the payment's amount and product through
 * RemoteApi.charge. onResult passes the string to handleResponse, which first dismisses the
 * controller's progress dialog. Code 200 posts a success event and schedules a query through the
 * controller. Every other code shows a tip and posts a charge/fail/cardpay event, as do an empty
 * reply and a JSONException.
 */
package cn.obvifen.sdk.pay.card;

import android.app.Activity;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.StatusReporter;
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.BackgroundTask;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.pay.helper.TipDisplayer;
import cn.obvifen.sdk.ui.DialogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class CardPayTask extends BackgroundTask {

	final CardPayController controller;

	/**
	 * These "" defaults are overwritten by the constructor, so the fields hold exactly what the
	 * caller passed, null included.
	 */
	String cardNo = "";
	String cardPwd = "";
	String cardMoney = "";
	String cardType = "";

	public CardPayTask(CardPayController controller, String cardNo, String cardPwd, String cardMoney, String cardType) {
		this.controller = controller;
		this.cardNo = cardNo;
		this.cardPwd = cardPwd;
		this.cardMoney = cardMoney;
		this.cardType = cardType;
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
		DialogUtil.dismiss(controller.progressDialog);
		if (null == response || "".equals(response)) {
			RemoteApi.postAsync(controller.activity, "charge", "fail", "cardpay");
			return;
		}

		try {
			JSONObject object = new JSONObject(response);
			if (object != null) {
				// The code is read from the "message" key. If it is missing or not numeric, getInt
				// throws JSONException, which takes the catch path without showing any tip.
				int code = object.getInt("message");
				// Codes without a case, such as 108 or 910, keep this default tip. Code 0 has its
				// own tip but still ends in the fail post below, not in a success.
				String tip = "未知错误!";
				switch (code) {
				case 0:
					tip = CardPayController.MSG_CODE_0;
					break;
				case 200:
					// Code 200 means the card order was accepted for review, not paid: the tip says
					// so, and the order query after QUERY_DELAY tells the game once it is paid.
					// The method returns so the fail report below is skipped.
					TipDisplayer.show(controller.activity, "订单已提交，审核中");
					RemoteApi.postAsync(controller.activity, "charge", "success", "cardpay");
					// queryLater receives the card number here, not an order number.
					controller.queryLater(cardNo);
					return;
				case 101:
					tip = CardPayController.MSG_CODE_101;
					break;
				case 102:
					tip = CardPayController.MSG_CODE_102;
					break;
				case 103:
					tip = CardPayController.MSG_CODE_103;
					break;
				case 104:
					tip = CardPayController.MSG_CODE_104;
					break;
				case 105:
					tip = CardPayController.MSG_CODE_105;
					break;
				case 106:
					tip = CardPayController.MSG_CODE_106;
					break;
				case 107:
					tip = CardPayController.MSG_CODE_107;
					break;
				case 109:
					tip = CardPayController.MSG_CODE_109;
					break;

				case 911:
					tip = CardPayController.MSG_CODE_911;
					break;
				case 908:
					tip = CardPayController.MSG_CODE_908;
					break;
				case 912:
					tip = CardPayController.MSG_CODE_912;
					break;
				case 913:
					tip = CardPayController.MSG_CODE_913;
					break;

				case 914:
					tip = CardPayController.MSG_CODE_914;
					break;
				case 915:
					tip = CardPayController.MSG_CODE_915;
					break;
				case 916:
					tip = CardPayController.MSG_CODE_916;
					break;

				case 917:
					tip = CardPayController.MSG_CODE_917;
					break;
				}
				// Reached for every code except 200, so each of them is reported as a failed
				// charge.
				TipDisplayer.show(controller.activity, tip);
				RemoteApi.postAsync(controller.activity, "charge", "fail", "cardpay");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			RemoteApi.postAsync(controller.activity, "charge", "fail", "cardpay");
		}
	}

	@Override
	protected Object doInBackground() {
		return requestOrder();
	}

	protected String requestOrder() {
		// Card number, password, money and type go into the same request as the amount and
		// product.
		Map<String, String> params = RequestParams.getInstance().buildCardChargeParams(controller.activity, cardNo, cardPwd, cardMoney, cardType,
				controller.payment.getMoney(), controller.payment.getProductId(), controller.payment.getProductName());
		String response = null;
		if (null != params) {
			response = RemoteApi.charge(params);
			Logger.debug("cardpay 订单", "" + response);
			// A null reply becomes "", which handleResponse treats as a failure, and the status
			// report never gets null.
			if (response == null) {
				response = "";
			}
			// Reported under the tag "szf_charge", and only when open_log is "1".
			if (QdSdkManager.open_log.equals("1")) {
				StatusReporter.report(controller.activity, params.toString(), response, "szf_charge");
			}
		}
		return response;
	}

	@Override
	protected void onCancelled() {

	}

}
