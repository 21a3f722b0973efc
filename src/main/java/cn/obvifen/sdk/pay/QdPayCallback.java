package cn.obvifen.sdk.pay;

import cn.obvifen.sdk.pay.entity.PayCallbackInfo;

/**
 * The game's pay callback: gets the result of a payment made through PayActivity.
 */
public interface QdPayCallback {
	/**
	 * info is the one shown in PayActivity's success dialog, whose desc is the text there.
	 */
	void onPayFinish(PayCallbackInfo info);
}
