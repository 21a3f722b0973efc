/*
 * Screen for binding an e-mail address: it reads name, password and address, builds the fill_user
 * request and hands it to FillUserCallback while a loading dialog is showing. There is no local
 * input check here; the request builder alone decides whether anything is sent.
 */
package cn.obvifen.sdk.login.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.login.LoadingDialog;
import cn.obvifen.sdk.login.LoginActivity;
import cn.obvifen.sdk.ui.BaseView;
import cn.obvifen.sdk.ui.LoginCallback;

/**
 * Bind an e-mail address to a user (name, password, e-mail); FillUserCallback shows the answer.
 */
public class BindEmailView extends BaseView {
	final Context context;
	final LoginCallback callback;
	final LoginActivity activity;
	final LoadingDialog loadingView;
	EditText userEdit;
	EditText passwordEdit;
	EditText emailEdit;

	public BindEmailView(Context context, LoginCallback callback) {
		super(context, ResUtil.getLayoutId(context, "obvifen_bind_email_view"));
		this.context = context;
		this.callback = callback;
		// The callback must be a LoginActivity, or this cast throws ClassCastException while the
		// view is built.
		activity = (LoginActivity) callback;
		loadingView = new LoadingDialog(activity);
		userEdit = findViewById(ResUtil.getId(context, "obvifen_bind_name_input"));
		passwordEdit = findViewById(ResUtil.getId(context, "obvifen_bind_code_et"));
		emailEdit = findViewById(ResUtil.getId(context, "obvifen_bind_email_input"));
		findViewById(ResUtil.getId(context, "obvifen_bind_submit_bt")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three inputs are trimmed first, so surrounding spaces never reach the request.
		Map params = RequestParams.getInstance().buildRegisterParams(
				userEdit.getText().toString().trim(), passwordEdit.getText().toString().trim(),
				emailEdit.getText().toString().trim(), "fill_user");
		// When the builder returns null no dialog is shown and no request starts, so the click
		// does nothing.
		if (params != null) {
			// The dialog is shown before the callback thread starts, so it is already up when the
			// answer arrives.
			loadingView.show();
			new FillUserCallback(this, params).start();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		FindPasswordView.showTitle(callback, context, "obvifen_bind_email_title");
	}
}
