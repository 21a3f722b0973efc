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

	SpeedRegisterTask(LoginView loginview, Map map) {
		super();
		view = loginview;
		accountMap = map;
	}

	@Override
	public Activity getActivity() {
		return view.loginActivity;
	}

	@Override
	protected void onResult(Object obj) {
		handleSpeedRegisterResponse((String) obj);
	}

	protected void handleSpeedRegisterResponse(String s) {
		if (s == null)
			s = "";
		if (QdSdkManager.open_log.equals("1")) {
			StatusReporter.report(view.getContext(), accountMap.toString(), s,
					"speed_register");
		}
		view.callback.hideLoading();

		if (s == null || s.equals("")) {
			view.callback.showMessage(TextUtil.getString(
					view.getContext(),
					ResUtil.getStringId(view.context,
							"obvifen_netwrok_error")));
			return;
		}

		try {

			JSONObject jsonobject = new JSONObject(s);
			if (jsonobject != null) {
				int code = jsonobject.getInt("code");
				String message = jsonobject.getString("message");
				if (code == 0) {
					if (message != null && !message.equals("")) {
						JSONObject jsonobject2 = new JSONObject(message);
						if (jsonobject2 != null) {
							String userId = jsonobject2.optString("uid");
							String loginTicket = jsonobject2.optString("ticket");
							String logintime = jsonobject2.optString("time");
							String username = jsonobject2
									.optString("plat_user_name");
							String password = jsonobject2.optString("pwd");
							AccountRecord2 acc = new AccountRecord2();
							acc.autoLogin = 1;
							acc.userName = username;
							acc.password = password;
							acc.state = AccountManager.STATE_VALID;
							acc.uid = userId;

							AccountRecord rc = new AccountRecord();
							rc.userName = username;
							rc.password = password;
							rc.state = AccountManager.STATE_VALID;
							AccountManager.save(rc);

							RequestParams.setUser(username, userId,
									password);

							if (view.accountStore.exists(acc)) {
								view.accountStore.update(acc);
							} else {
								view.accountStore.insert(acc);
							}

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
		return buildRequestData();
	}

	@Override
	protected void onCancelled() {
	}

	protected String buildRequestData() {
		return RemoteApi.postUserCenter(accountMap);
	}
}
