/*
 * Passes each message's object, as text, to the view's showPayResult tagged "alipay", on this
 * handler's looper.
 */
package cn.obvifen.sdk.pay.alipay;

import android.os.Handler;
import android.os.Message;

class AlipayResultHandler extends Handler {

	final AlipayChargeView view;

	AlipayResultHandler(AlipayChargeView view) {
		this.view = view;
	}

	// 处理支付宝支付结果
	@Override
	public void handleMessage(Message msg) {
		view.showPayResult(msg.obj.toString(), "alipay");
	}
}
