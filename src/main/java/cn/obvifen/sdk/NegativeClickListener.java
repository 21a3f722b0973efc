package cn.obvifen.sdk;

import android.content.DialogInterface;

/**
 * The exit dialog's no: the dialog closes and the demo stays.
 */
class NegativeClickListener implements DialogInterface.OnClickListener {
	final QdSdkDemo demo;

	NegativeClickListener(QdSdkDemo demo) {
		this.demo = demo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed here, and the demo then goes on.
		dialog.dismiss();
		demo.showMessage("继续游戏");
	}
}
