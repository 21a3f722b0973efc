/*
 * Runs a username and password login request off the UI thread and applies the server's JSON reply
 * to the login screen. doInBackground calls request(), which posts the prepared map through
 * RemoteApi.postUserCenter, and onResult passes the reply string to handleLoginResponse. On code 0
 * the "message" field is parsed again as JSON holding uid, ticket and time, the form credentials
 * are saved to both AccountManager and the view's accountStore, and then the activity's
 * onLoginSuccess runs. Other codes show a toast, while an empty reply or malformed JSON shows the
 * network-error string.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.widget.Toast;

import cn.obvifen.sdk.QdLoginResult;
import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.StatusReporter;
import cn.obvifen.sdk.common.utils.BackgroundTask;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.TextUtil;
import cn.obvifen.sdk.login.remote.AccountManager;
import cn.obvifen.sdk.login.remote.AccountRecord;
import cn.obvifen.sdk.login.remote.AccountRecord2;
import cn.obvifen.sdk.login.remote.RemoteApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class LoginRequestTask extends BackgroundTask {
	final LoginView view;
	/**
	 * Map built by RequestParams.buildLoginParams in LoginView.submitLogin; it is posted unchanged
	 * and its toString is used for status reporting.
	 */
	final Map accountMap;
	/**
	 * Trimmed form values; on success these, not fields of the reply, are written into the account
	 * records.
	 */
	final String userName;
	final String password;

	LoginRequestTask(LoginView view, Map accountMap, String userName, String password) {
		super();
		this.view = view;
		this.accountMap = accountMap;
		this.userName = userName;
		this.password = password;
	}

	@Override
	public Activity getActivity() {
		return view.loginActivity;
	}

	@Override
	protected void onResult(Object result) {
		handleLoginResponse((String) result);
	}

	protected void handleLoginResponse(String response) {
		// Hiding the loading indicator first means every exit below, including errors, dismisses
		// what submitLogin showed.
		view.callback.hideLoading();
		if (response == null)
			response = "";
		if (QdSdkManager.open_log.equals("1")) {
			StatusReporter.report(view.getContext(), accountMap.toString(), response,
					"login");
		}
		if (response == null || "".equals(response)) {
			view.callback.showMessage(TextUtil.getString(
					view.getContext(),
					ResUtil.getStringId(view.context,
							"obvifen_netwrok_error")));
			return;
		}

		try {

			JSONObject jsonObject = new JSONObject(response);
			// getInt and getString throw JSONException when a key is missing, which lands in the
			// catch and shows the network error.
			int code = jsonObject.getInt("code");
			String message = jsonObject.getString("message");
			if (code == 0) {
				if (message != null && !message.equals("")) {
					// The message is itself a JSON string, e.g.
					// {"code":0,"message":"{\"uid\":\"7\",\"ticket\":\"t\",\"time\":\"9\"}"} gives
					// uin "7"; optString yields "" for any missing key.
					JSONObject user = new JSONObject(message);
					if (user != null) {
						String uin = user.optString("uid");
						String ticket = user.optString("ticket");
						String logintime = user
								.optString("time");

						AccountRecord2 acc = new AccountRecord2();
						// autoLogin 1 lets LoginView.initAccount start auto-login with this
						// account on a later launch.
						acc.autoLogin = 1;
						acc.userName = userName;
						acc.password = password;
						acc.state = AccountManager.STATE_VALID;
						acc.uid = uin;

						AccountRecord record = new AccountRecord();
						record.userName = userName;
						record.password = password;
						record.state = AccountManager.STATE_VALID;
						AccountManager.save(record);

						// Updates the entry when the store reports it exists, otherwise inserts
						// it.
						if (view.accountStore.exists(acc)) {
							view.accountStore.update(acc);
						} else {
							view.accountStore.insert(acc);
						}
						QdLoginResult logininfo = new QdLoginResult(uin,
								userName, ticket, logintime);
						view.loginActivity.onLoginSuccess(logininfo);
					}
				}
			} else {
				if (message.equals("empty_user")) {
					Toast.makeText(view.getContext(), "该用户不存在", Toast.LENGTH_LONG)
							.show();
				} else if (message.equals("err_user_or_err_pwd")) {
					Toast.makeText(view.getContext(), "用户或密码错误", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(view.getContext(), message,
							Toast.LENGTH_LONG).show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			view.callback.showMessage(TextUtil.getString(view.getContext(),
					ResUtil.getStringId(view.context, "obvifen_netwrok_error")));
		}
	}

	@Override
	protected Object doInBackground() {
		return request();
	}

	@Override
	protected void onCancelled() {
	}

	protected String request() {
		return RemoteApi.postUserCenter(accountMap);
	}
}
