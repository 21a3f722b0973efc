/*
 * Closes the exit dialog and then finishes the demo activity.
 */
package cn.obvifen.sdk;

import android.content.DialogInterface;

/**
 * The exit dialog's yes: the demo closes.
 */
class PositiveClickListener implements DialogInterface.OnClickListener {
	final QdSdkDemo demo;

	PositiveClickListener(QdSdkDemo demo) {
		this.demo = demo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissed first so that the dialog's window is gone before the activity ends.
		dialog.dismiss();
		demo.finish();
	}
}
