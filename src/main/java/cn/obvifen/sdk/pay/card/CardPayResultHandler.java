/*
 * Turns a card pay result message into a success callback or an error tip. handleMessage fills a
 * PayRecord with the controller's order and item ids and the message text. It sets status "0" when
 * the text equals "success", ignoring case, and "-1" otherwise. On success it sends the activity a
 * PayCallbackInfo with status 0, the payment money and the success string; otherwise it shows the
 * fail string through the controller.
 */
package cn.obvifen.sdk.pay.card;

import android.os.Handler;
import android.os.Message;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.entity.PayRecord;

class CardPayResultHandler extends Handler {

	final CardPayController controller;

	CardPayResultHandler(CardPayController controller) {
		this.controller = controller;
	}

	// 处理支付结果
	@Override
	public void handleMessage(Message msg) {
		PayRecord record = new PayRecord();
		record.setOrderId(controller.orderNo);
		record.setItemId(controller.chargeItem.getItemId());

		// msg.obj must not be null, since toString is called on it.
		String resultInfo = msg.obj.toString();
		record.setResponse(resultInfo);

		if (resultInfo.equalsIgnoreCase("success")) {
			record.setStatus("0");
			final String tip = controller.activity.getResources().getString(ResUtil.getStringId(controller.activity, "obvifen_pay_success_des"));
			PayCallbackInfo info = new PayCallbackInfo();
			info.statusCode = 0;
			info.money = controller.payment.getMoney();
			info.desc = tip;
			controller.activity.callback(info);
		} else {
			// 支付失败
			record.setStatus("-1");
			final String tip = controller.activity.getResources().getString(ResUtil.getStringId(controller.activity, "obvifen_pay_fail"));
			controller.showError(tip);
		}
	}
}
