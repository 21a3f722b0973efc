/*
 * Screen for changing a password: it checks the inputs locally, then the network, then starts
 * ChangePasswordCallback with the request while a loading dialog shows. The first failing check
 * shows its message and stops the submit. The cancel button only goes back.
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
 * Modify password: user name, old password, new password twice (ChangePasswordCallback).
 */
public class ModifyPasswordView extends BaseView {
	final Context context;
	final LoginCallback callback;
	final LoginActivity activity;
	final LoadingDialog loadingView;
	final AccountStore accountStore;
	EditText userEdit;
	EditText oldEdit;
	EditText newEdit;
	EditText confirmEdit;

	/** userName fills the name field; editable says whether the user may change it. */
	public ModifyPasswordView(Context context, LoginCallback callback, String userName, boolean editable) {
		super(context, ResUtil.getLayoutId(context, "obvifen_modify_password_view"));
		this.context = context;
		this.callback = callback;
		activity = (LoginActivity) callback;
		loadingView = new LoadingDialog(activity);
		accountStore = new AccountStore(context);
		userEdit = findViewById(ResUtil.getId(context, "obvifen_modify_username"));
		userEdit.setText(userName);
		// With editable false the prefilled name cannot be changed by the user but is still read
		// and sent on submit.
		userEdit.setEnabled(editable);
		oldEdit = findViewById(ResUtil.getId(context, "obvifen_modify_old_password_et"));
		newEdit = findViewById(ResUtil.getId(context, "obvifen_modify_new_password_et"));
		confirmEdit = findViewById(ResUtil.getId(context,
				"obvifen_modify_confirm_password_et"));
		findViewById(ResUtil.getId(context, "obvifen_modify_submit_bt")).setOnClickListener(this);
		findViewById(ResUtil.getId(context, "obvifen_modify_cancel_bt")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The cancel and submit buttons share this listener, so the view id decides which action
		// runs.
		if (v.getId() == ResUtil.getId(context, "obvifen_modify_cancel_bt")) {
			activity.back();
			return;
		}
		String userName = userEdit.getText().toString().trim();
		String oldPassword = oldEdit.getText().toString().trim();
		String newPassword = newEdit.getText().toString().trim();
		// The old password is checked first; only if it passes are the name, new password and
		// confirmation checked. Example: an old password "abc" fails the 6-to-20 rule, and that
		// message is shown without the new fields being looked at.
		String result = InputValidator.checkPassword(oldPassword, context);
		if (result.equals(InputValidator.RESULT_OK)) {
			// RegisterView.check reuses the registration rules, so the new password must match the
			// confirmation exactly after trimming.
			result = RegisterView.check(context, userName, newPassword,
					confirmEdit.getText().toString().trim());
		}
		if (!result.equals(InputValidator.RESULT_OK)) {
			callback.showMessage(result);
		} else if (!ClientFactory.isNetworkConnected(context)) {
			callback.showMessage(TextUtil.getString(context,
					ResUtil.getStringId(context, "obvifen_no_netwrok_connected")));
		} else {
			Map params = RequestParams.getInstance().buildChangePasswordParams(userName,
					oldPassword, newPassword, "change_pass");
			// A null result from the request builder means nothing is sent and no dialog appears.
			if (params != null) {
				loadingView.show();
				// The new password goes to the callback along with the request so the result can
				// be tied to that name and password.
				new ChangePasswordCallback(this, params, userName, newPassword).start();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		FindPasswordView.showTitle(callback, context, "obvifen_modify_password_title");
	}
}
