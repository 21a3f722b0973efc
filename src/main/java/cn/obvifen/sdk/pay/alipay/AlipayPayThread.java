package cn.obvifen.sdk.pay.alipay;

import com.alipay.AlipayApp;

/**
 * Hands the order the platform made to the Alipay app and passes its answer ("success" or not)
 * to the view's AlipayResultHandler.
 */
class AlipayPayThread extends Thread {
	final AlipayChargeView chargeView;
	final String orderInfo;

	AlipayPayThread(AlipayChargeView chargeView, String orderInfo) {
		this.chargeView = chargeView;
		this.orderInfo = orderInfo;
	}

	@Override
	public void run() {
		// This runs on this thread, not the caller's. The handler carries the answer back to its
		// own thread.
		String result = AlipayApp.pay(orderInfo);
		chargeView.handler.obtainMessage(0, result).sendToTarget();
	}
}
