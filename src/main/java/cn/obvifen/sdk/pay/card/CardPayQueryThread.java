package cn.obvifen.sdk.pay.card;

import cn.obvifen.sdk.login.remote.PayQueryApi;

import java.util.List;

class CardPayQueryThread extends Thread {

	final CardPayController controller;

	String orderId;

	public CardPayQueryThread(CardPayController controller, String orderId) {

		this.controller = controller;
		this.orderId = orderId;
	}

	@Override
	public void run() {
		try {
			List<String> info = PayQueryApi.getInstance(controller.activity)
					.queryOrder(orderId);
			// The result is posted to the controller's handler so the UI is updated on that
			// handler's thread; if the query throws, an empty result is posted, which shows as a failure.
			controller.handler.post(new CardPayResultRunnable(this, info));
		} catch (Exception e) {
			e.printStackTrace();
			controller.handler.post(new CardPayResultRunnable(this, null));
		}
	}
}
