package cn.obvifen.sdk.pay.view;

import android.app.AlertDialog;
import android.view.View;

import cn.obvifen.sdk.common.utils.ResUtil;

/**
 * Opens the user service terms from the detail view's user service link.
 */
class ClickHandler implements View.OnClickListener {
	final PayDetailView view;

	ClickHandler(PayDetailView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		// Message and button are resource ids. A null listener lets the read button simply close
		// the dialog.
		new AlertDialog.Builder(view.activity)
				.setMessage(ResUtil.getStringId(view.activity, "obvifen_pay_userservice"))
				.setPositiveButton(ResUtil.getStringId(view.activity, "obvifen_pay_userservice_read"), null)
				.show();
	}
}
