/*
 * Handles the Tenpay result message. Text equal to "success", ignoring case, posts a
 * charge/success/tenpay event and sends the activity a callback with status 0, the payment money
 * and the success string. Anything else shows the fail string through the controller and posts
 * charge/fail/tenpay. msg.obj must be non-null, since toString is called on it.
 */
package cn.obvifen.sdk.pay.tenpay;

import android.os.Handler;
import android.os.Message;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;

class TenpayResultHandler extends Handler {

	final TenpayController controller;

	TenpayResultHandler(TenpayController controller) {
		this.controller = controller;
	}

	// 处理财付通支付结果
	@Override
	public void handleMessage(Message msg) {

		String resultInfo = msg.obj.toString();

		if (resultInfo.equalsIgnoreCase("success")) {
			RemoteApi.postAsync(controller.activity, "charge", "success", "tenpay");
			final String tip = controller.activity.getResources().getString(ResUtil.getStringId(controller.activity, "obvifen_pay_success_des"));
			PayCallbackInfo info = new PayCallbackInfo();
			info.statusCode = 0;
			info.money = controller.payment.getMoney();
			info.desc = tip;
			controller.activity.callback(info);
		} else {
			final String tip = controller.activity.getResources().getString(ResUtil.getStringId(controller.activity, "obvifen_pay_fail"));
			controller.showError(tip);
			RemoteApi.postAsync(controller.activity, "charge", "fail", "tenpay");
		}
	}
}
