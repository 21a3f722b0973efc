/*
 * Runs as its own thread, so callers use start. run builds the request map from the logged-in
 * user, the order's channel and amount, and the record, then signs it and posts it.
 */
package cn.obvifen.sdk.pay.helper;

import android.content.Context;

import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.SignUtils;
import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.pay.entity.PayInfo;
import cn.obvifen.sdk.pay.entity.PayRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the record of an order (ac pay_record) to the charge api, signed like every request.
 */
public class PayRecordUploader extends Thread {
	final Context context;
	final PayInfo payInfo;
	final PayRecord record;

	public PayRecordUploader(Context context, PayInfo payInfo, PayRecord record) {
		this.context = context;
		this.payInfo = payInfo;
		this.record = record;
	}

	@Override
	public void run() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ac", "pay_record");
		map.put("plat_user_name", RequestParams.getInstance().getUserName());
		map.put("channel", payInfo.channel);
		// The amount is sent in hundredths of a yuan, so a 6 yuan payment becomes "600".
		map.put("money", String.valueOf(payInfo.payment.getMoney() * 100));
		map.put("order_id", record.orderId);
		map.put("item_id", record.itemId);
		map.put("status", record.status);
		map.put("result_code", record.resultCode);
		map.put("response", record.response);
		// Signed after every other field is in place, so the ticket covers them all; any field
		// added after this line would not be covered.
		map.put("ticket", SignUtils.sign(map, RequestParams.ticketKey));
		RemoteApi.charge(map);
	}
}
