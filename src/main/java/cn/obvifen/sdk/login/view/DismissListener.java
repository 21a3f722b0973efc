package cn.obvifen.sdk.login.view;

import android.widget.PopupWindow;

import cn.obvifen.sdk.common.utils.ResUtil;

/**
 * Turns the drop-down arrow back when the account list closes.
 */
class DismissListener implements PopupWindow.OnDismissListener {
	private final LoginView view;

	DismissListener(LoginView view) {
		this.view = view;
	}

	@Override
	public void onDismiss() {
		// Runs on every dismissal, however caused, so the arrow always ends up pointing down.
		view.dropDownArrow.setBackgroundResource(ResUtil.getDrawableId(view.context,
				"obvifen_arrow_down"));
	}
}
