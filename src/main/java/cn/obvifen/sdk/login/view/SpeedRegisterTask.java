/*
 * Runs a quick-registration request in the background and logs the new account in from the reply.
 * As in LoginRequestTask, doInBackground posts the map through RemoteApi.postUserCenter and
 * onResult hands the reply string to handleSpeedRegisterResponse, but here the credentials come
 * from the reply itself. On code 0 the account is saved to AccountManager, set as RequestParams'
 * current user, written to the view's accountStore, saved again with the current time, and then
 * the activity's onLoginSuccess runs. Non-zero codes show the server message in a toast; an empty
 * reply or malformed JSON shows the network-error string.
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
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.login.remote.AccountManager;
import cn.obvifen.sdk.login.remote.AccountRecord;
import cn.obvifen.sdk.login.remote.AccountRecord2;
import cn.obvifen.sdk.login.remote.RemoteApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SpeedRegisterTask extends BackgroundTask {
	final LoginView view;
	final Map accountMap;

	SpeedRegisterTask(LoginView view, Map accountMap) {
		super();
		this.view = view;
		this.accountMap = accountMap;
	}

	@Override
	public Activity getActivity() {
		return view.loginActivity;
	}

	@Override
	protected void onResult(Object result) {
		handleSpeedRegisterResponse((String) result);
	}

	protected void handleSpeedRegisterResponse(String response) {
		if (response == null)
			response = "";
		// The report runs before the loading indicator is hidden and before the empty-reply check,
		// so empty replies are reported too.
		if (QdSdkManager.open_log.equals("1")) {
			StatusReporter.report(view.getContext(), accountMap.toString(), response,
					"speed_register");
		}
		view.callback.hideLoading();

		if (response == null || response.equals("")) {
			view.callback.showMessage(TextUtil.getString(
					view.getContext(),
					ResUtil.getStringId(view.context,
							"obvifen_netwrok_error")));
			return;
		}

		try {

			JSONObject json = new JSONObject(response);
			if (json != null) {
				int code = json.getInt("code");
				String message = json.getString("message");
				if (code == 0) {
					if (message != null && !message.equals("")) {
						// The message is nested JSON, e.g.
						// "{\"uid\":\"5\",\"plat_user_name\":\"u\",\"pwd\":\"p\"}" yields account
						// u with password p and uid 5; missing keys become "".
						JSONObject user = new JSONObject(message);
						if (user != null) {
							String userId = user.optString("uid");
							String loginTicket = user.optString("ticket");
							String logintime = user.optString("time");
							String username = user
									.optString("plat_user_name");
							String password = user.optString("pwd");
							AccountRecord2 acc = new AccountRecord2();
							// autoLogin 1 lets LoginView.initAccount auto-login with the generated
							// credentials on a later launch.
							acc.autoLogin = 1;
							acc.userName = username;
							acc.password = password;
							acc.state = AccountManager.STATE_VALID;
							acc.uid = userId;

							AccountRecord record = new AccountRecord();
							record.userName = username;
							record.password = password;
							record.state = AccountManager.STATE_VALID;
							AccountManager.save(record);

							// Registers the new account as RequestParams' current user before the
							// local stores are written.
							RequestParams.setUser(username, userId,
									password);

							if (view.accountStore.exists(acc)) {
								view.accountStore.update(acc);
							} else {
								view.accountStore.insert(acc);
							}

							// This second save uses the four-argument constructor, so the record
							// also carries the current time.
							AccountManager.save(new AccountRecord(
									username, password,
									AccountManager.STATE_VALID, System
											.currentTimeMillis()));
							QdLoginResult logininfo = new QdLoginResult(
									userId, username, loginTicket,
									logintime);
							view.loginActivity.onLoginSuccess(logininfo);
						}
					}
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
