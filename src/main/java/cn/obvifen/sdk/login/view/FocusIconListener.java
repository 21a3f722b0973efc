package cn.obvifen.sdk.login.view;

import android.view.View;
import android.widget.ImageView;

/**
 * Highlights an input's icon while the input has the focus.
 */
class FocusIconListener implements View.OnFocusChangeListener {
	private final ImageView icon;

	FocusIconListener(ImageView icon) {
		this.icon = icon;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The selected state drives the icon's highlighted drawable; losing focus clears it.
		icon.setSelected(hasFocus);
	}
}
