/*
 * Handles the confirm click on the payment success dialog: it closes the dialog, passes the stored
 * callback info to the static callback if one is set, then finishes the activity.
 */
package cn.obvifen.sdk.pay;

import android.view.View;

import cn.obvifen.sdk.pay.entity.PayCallbackInfo;

class PaySuccessClickListener implements View.OnClickListener {

	final PayActivity activity;
	final PayCallbackInfo info;

	PaySuccessClickListener(PayActivity activity, PayCallbackInfo info) {
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		activity.successDialog.cancel();
		if (PayActivity.getCallback() != null) {
			PayActivity.getCallback().onPayFinish(info);
		}
		activity.finish();
	}
}
