/*
 * Registration screen: check() validates name, password and confirmation in a fixed order, and
 * onClick adds a network test before starting RegisterCallback with a register request. check() is
 * also used by ModifyPasswordView, so changing its rules changes both screens.
 */
package cn.obvifen.sdk.login.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.util.Map;

import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.ClientFactory;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.TextUtil;
import cn.obvifen.sdk.login.LoadingDialog;
import cn.obvifen.sdk.login.LoginActivity;
import cn.obvifen.sdk.login.remote.AccountStore;
import cn.obvifen.sdk.login.remote.InputValidator;
import cn.obvifen.sdk.ui.BaseView;
import cn.obvifen.sdk.ui.LoginCallback;

/**
 * Register a new user (name, password twice); RegisterCallback logs the new user in.
 */
public class RegisterView extends BaseView {
	final Context context;
	final LoginCallback callback;
	final LoginActivity activity;
	final LoadingDialog loadingView;
	final AccountStore accountStore;
	EditText userEdit;
	EditText passwordEdit;
	EditText confirmEdit;

	public RegisterView(Context context, LoginCallback callback, int width, int height) {
		super(context, ResUtil.getLayoutId(context, "obvifen_register_view"));
		// The minimum size comes from the caller, so the form is at least as large as the area it
		// is placed in.
		mainView.setMinimumWidth(width);
		mainView.setMinimumHeight(height);
		this.context = context;
		this.callback = callback;
		activity = (LoginActivity) callback;
		loadingView = new LoadingDialog(activity);
		accountStore = new AccountStore(context);
		userEdit = findViewById(ResUtil.getId(context, "obvifen_reg_user_input"));
		passwordEdit = findViewById(ResUtil.getId(context, "obvifen_reg_pass_input"));
		confirmEdit = findViewById(ResUtil.getId(context, "obvifen_reg_cpasswd_input"));
		findViewById(ResUtil.getId(context, "obvifen_reg_submit_bt")).setOnClickListener(this);
	}

	/** The first of InputValidator's messages for the name and the two passwords, or RESULT_OK. */
	static String check(Context context, String userName, String password, String confirm) {
		// Rules stop at the first failure: name, then password, then match. Example: "1abcde"
		// passes the character and length rule but fails the letter-start rule, so that message is
		// returned.
		String result = InputValidator.checkUserName(userName, context);
		if (result.equals(InputValidator.RESULT_OK)) {
			result = InputValidator.checkPassword(password, context);
		}
		// password is never null here, because checkPassword returns RESULT_OK only for a
		// non-empty string. Example: "abc123" with confirmation "abc124" gives the mismatch
		// message.
		if (result.equals(InputValidator.RESULT_OK) && !password.equals(confirm)) {
			result = TextUtil.getString(context,
					ResUtil.getStringId(context, "obvifen_password_match_error"));
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		String userName = userEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// Trimmed values are checked and sent, so " abcdef " and "abcdef" count as the same input.
		String result = check(context, userName, password, confirmEdit.getText().toString().trim());
		if (!result.equals(InputValidator.RESULT_OK)) {
			callback.showMessage(result);
		} else if (!ClientFactory.isNetworkConnected(context)) {
			callback.showMessage(TextUtil.getString(context,
					ResUtil.getStringId(context, "obvifen_no_netwrok_connected")));
		} else {
			// Built with the login parameter builder and the action name register; a null result
			// means no request starts.
			Map params = RequestParams.getInstance().buildLoginParams(context, userName, password,
					"register");
			if (params != null) {
				loadingView.show();
				// The name and password go to RegisterCallback with the request so the new account
				// can be logged in once registration succeeds.
				new RegisterCallback(this, params, userName, password).start();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		FindPasswordView.showTitle(callback, context, "obvifen_reg_title");
	}
}
