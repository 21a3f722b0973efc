/*
 * Click handler for the eye button: the button's selected state means the password is hidden, and
 * each click flips that state and the input type of the password field together.
 */
package cn.obvifen.sdk.login.view;

import android.text.InputType;
import android.view.View;

/**
 * The eye button of LoginView: hides or shows the password.
 */
class EyeToggleListener implements View.OnClickListener {
	private final LoginView view;

	EyeToggleListener(LoginView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		boolean hide = !view.eyeButton.isSelected();
		view.eyeButton.setSelected(hide);
		view.passwordEdit.setInputType(hide
				? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
				: InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// Moves the cursor back to the end of the text after the input type has changed.
		view.passwordEdit.setSelection(view.passwordEdit.getText().length());
	}
}
