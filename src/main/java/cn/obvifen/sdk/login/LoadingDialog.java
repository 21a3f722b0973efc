package cn.obvifen.sdk.login;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.view.LoginView;

/**
 * The wait dialog of the login screen: its line shows the auto-login countdown (or "please
 * wait"), its cancel button stops the auto login.
 */
public class LoadingDialog extends Dialog implements View.OnClickListener {
	private final LoginActivity activity;
	private final TextView textView;

	public LoadingDialog(LoginActivity activity) {
		super(activity);
		this.activity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(activity, "obvifen_auto_login_dialog"));
		// Back does not dismiss this dialog. Only the cancel button does.
		setCancelable(false);
		textView = findViewById(ResUtil.getId(activity, "obvifen_autologin_seconds_tv"));
		textView.setText(ResUtil.getStringId(activity, "obvifen_auto_lg"));
		Button cancel = findViewById(ResUtil.getId(activity, "obvifen_autologin_cancel_btn"));
		cancel.setOnClickListener(this);
	}

	public void setSeconds(int seconds) {
		// Every "x" in the text is replaced, so "x" may appear only at the placeholder. "x s" with
		// 5 becomes "5 s".
		textView.setText(activity.getString(ResUtil.getStringId(activity, "obvifen_auto_left"))
				.replace("x", String.valueOf(seconds)));
	}

	public void showMessage(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}

	/** Done: back to the view before this one. */
	public void close() {
		// When only one view is left, back() finishes the whole screen.
		dismiss();
		activity.back();
	}

	@Override
	public void onClick(View v) {
		// The flag is set before dismissing, so the login view sees the stop once the dialog is
		// gone.
		LoginView.loginIdle = true;
		dismiss();
	}
}
