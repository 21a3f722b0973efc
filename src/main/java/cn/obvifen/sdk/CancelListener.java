package cn.obvifen.sdk;

import android.content.DialogInterface;

/**
 * The exit dialog was cancelled: the demo stays.
 */
class CancelListener implements DialogInterface.OnCancelListener {
	final QdSdkDemo demo;

	CancelListener(QdSdkDemo demo) {
		this.demo = demo;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling by back or by an outside touch is treated the same as "no".
		demo.showMessage("继续游戏");
	}
}
