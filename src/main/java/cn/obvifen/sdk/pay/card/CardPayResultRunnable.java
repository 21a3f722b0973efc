/*
 * Runs on the controller's handler with an order query's result list. It closes the progress
 * dialog, decides success or failure, and then uploads a PayRecord in both cases. Success calls
 * the activity's callback with status 0 and the payment money; failure shows the card-submit-fail
 * tip.
 */
package cn.obvifen.sdk.pay.card;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.StringUtil;
import cn.obvifen.sdk.pay.helper.PayRecordUploader;
import cn.obvifen.sdk.pay.helper.TipDisplayer;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;
import cn.obvifen.sdk.pay.entity.PayRecord;
import cn.obvifen.sdk.ui.DialogUtil;

import java.util.List;

/**
 * 卡交易结果界面跳转Runnable
 */
class CardPayResultRunnable implements Runnable {

	final CardPayQueryThread thread;

	final List<String> results;

	CardPayResultRunnable(CardPayQueryThread thread, List<String> info) {
		this.thread = thread;
		this.results = info;
	}

	@Override
	public void run() {
		DialogUtil.dismiss(thread.controller.progressDialog);

		PayRecord record = new PayRecord();
		record.setOrderId(thread.controller.orderNo);
		record.setItemId(thread.controller.chargeItem.getItemId());

		if (results != null && results.size() > 0) {
			record.setResponse(results.toString());

			// The code is read from the list's string form, between "r1_Code=" and the next comma.
			// For example, ["r1_Code=1", "x=2"] prints as "[r1_Code=1, x=2]" and gives "1", the
			// only value treated as paid.
			String resultCode = StringUtil.extractBetween(results.toString(),
					"r1_Code=", ",");
			record.setResultCode(resultCode);
			if ("1".equals(resultCode)) {
				record.setStatus("0");
				final String tip = thread.controller.activity.getResources().getString(ResUtil.getStringId(thread.controller.activity, "obvifen_pay_success_des"));
				PayCallbackInfo info = new PayCallbackInfo();
				info.statusCode = 0;
				info.money = thread.controller.payment.getMoney();
				info.desc = tip;
				thread.controller.activity.callback(info);
			} else {
				record.setStatus("-1");
				final String tip = thread.controller.activity.getResources().getString(ResUtil.getStringId(thread.controller.activity, "obvifen_pay_card_sumit_fail"));
				TipDisplayer.show(thread.controller.activity, tip);
			}
		} else {
			record.setStatus("-1");
			final String tip = thread.controller.activity.getResources().getString(ResUtil.getStringId(thread.controller.activity, "obvifen_pay_card_sumit_fail"));
			TipDisplayer.show(thread.controller.activity, tip);
		}
		// Started with the controller's payInfo after either outcome.
		new PayRecordUploader(thread.controller.activity, thread.controller.payInfo, record).start();
	}
}
