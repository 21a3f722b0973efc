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
	final Map accountMap;
	final String b;
	final String c;

	LoginRequestTask(LoginView loginview, Map map, String s, String s1) {
		super();
		view = loginview;
		accountMap = map;
		b = s;
		c = s1;
	}

	@Override
	public Activity getActivity() {
		return view.loginActivity;
	}

	@Override
	protected void onResult(Object obj) {
		handleLoginResponse((String) obj);
	}

	protected void handleLoginResponse(String s) {
		view.callback.hideLoading();
		if (s == null)
			s = "";
		if (QdSdkManager.open_log.equals("1")) {
			StatusReporter.report(view.getContext(), accountMap.toString(), s,
					"login");
		}
		if (s == null || "".equals(s)) {
			view.callback.showMessage(TextUtil.getString(
					view.getContext(),
					ResUtil.getStringId(view.context,
							"obvifen_netwrok_error")));
			return;
		}

		try {

			JSONObject jsonObject = new JSONObject(s);
			int code = jsonObject.getInt("code");
			String message = jsonObject.getString("message");
			if (code == 0) {
				if (message != null && !message.equals("")) {
					JSONObject jsonObject2 = new JSONObject(message);
					if (jsonObject2 != null) {
						String uin = jsonObject2.optString("uid");
						String ticket = jsonObject2.optString("ticket");
						String logintime = jsonObject2
								.optString("time");

						AccountRecord2 acc = new AccountRecord2();
						acc.autoLogin = 1;
						acc.userName = b;
						acc.password = c;
						acc.state = AccountManager.STATE_VALID;
						acc.uid = uin;

						AccountRecord recr = new AccountRecord();
						recr.userName = b;
						recr.password = c;
						recr.state = AccountManager.STATE_VALID;
						AccountManager.save(recr);

						if (view.accountStore.exists(acc)) {
							view.accountStore.update(acc);
						} else {
							view.accountStore.insert(acc);
						}
						QdLoginResult logininfo = new QdLoginResult(uin,
								b, ticket, logintime);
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
		return buildRequestData();
	}

	@Override
	protected void onCancelled() {
	}

	protected String buildRequestData() {
		return RemoteApi.postUserCenter(accountMap);
	}
}
