/*
 * Passes a payment's status code, its amount in yuan and its description to the demo's showMessage
 * once the SDK reports the result.
 */
package cn.obvifen.sdk;

import cn.obvifen.sdk.pay.QdPayCallback;
import cn.obvifen.sdk.pay.entity.PayCallbackInfo;

/**
 * The demo's pay callback: shows the result.
 */
class PayCallbackImpl implements QdPayCallback {
	final QdSdkDemo demo;

	PayCallbackImpl(QdSdkDemo demo) {
		this.demo = demo;
	}

	@Override
	public void onPayFinish(PayCallbackInfo info) {
		demo.showMessage("支付结果: statusCode=" + info.statusCode + ", money=" + info.money
				+ "元, desc=" + info.desc);
	}
}
