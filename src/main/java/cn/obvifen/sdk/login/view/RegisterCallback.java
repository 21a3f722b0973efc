/*
 * Sends a registration request and, on success, logs the new user in. doInBackground posts the
 * params map through RemoteApi.postUserCenter, and onResult hands the string to handleResponse. On
 * code 0 the message field is itself a JSON object carrying uid, ticket and time. Those values are
 * saved with the credentials, wrapped in a QdLoginResult, and passed to the owner activity's
 * onLoginSuccess. Code -1 toasts the server message, and other codes or parse failures toast a
 * fixed failure text.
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

class RegisterCallback extends BackgroundTask
{
  final RegisterView owner;
  final Map params;
  final String account;
  final String password;

  RegisterCallback(RegisterView owner, Map params, String account, String password)
  {
    this.owner = owner;
    this.params = params;
    this.account = account;
    this.password = password;
  }

  @Override
  public Activity getActivity()
  {
    return this.owner.activity;
  }

  @Override
  protected void onResult(Object result)
  {
    handleResponse((String)result);
  }

  protected void handleResponse(String response)
  {
    if (response == null)
      response = "";
    // The report is tagged "register" and runs before the loading view is dismissed.
    if (QdSdkManager.open_log.equals("1")) {
      StatusReporter.report(this.owner.getContext(), this.params.toString(), response, "register");
    }
    this.owner.loadingView.dismiss();
    if ((response != null) && (!response.equals(""))) {
      try
      {
        JSONObject json = new JSONObject(response);
        int code = json.getInt("code");
        String message = json.getString("message");
        if (code == 0)
        {
          if ((message != null) && (!message.equals("")))
          {
            // On success the message string is parsed as a nested object. If it is not valid JSON,
            // the catch shows the failure toast and no login happens.
            JSONObject user = new JSONObject(message);
            if (user != null)
            {
              // optString returns "" for a missing key instead of throwing. A reply lacking uid,
              // ticket or time still completes the login with empty values.
              String uid = user.optString("uid");
              String ticket = user.optString("ticket");
              String time = user.optString("time");
              AccountRecord2 acc = new AccountRecord2();
              acc.autoLogin = 1;
              acc.userName = account;
              acc.password = password;
              acc.state = AccountManager.STATE_VALID;
              acc.uid = uid;
              // When the account is already stored, exists makes this an update rather than an
              // insert.
              if (this.owner.accountStore.exists(acc))
                this.owner.accountStore.update(acc);
              else
                this.owner.accountStore.insert(acc);
              AccountRecord record = new AccountRecord();
              record.userName = account;
              record.password = password;
              record.state = AccountManager.STATE_VALID;
              AccountManager.save(record);
              // This second save passes System.currentTimeMillis() as the four-argument
              // constructor's last value.
              AccountManager.save(new AccountRecord(account, password, AccountManager.STATE_VALID, System.currentTimeMillis()));

              QdLoginResult loginResult = new QdLoginResult(uid, account, ticket, time);

              // Both stores are written before this call, so the credentials are saved before the
              // activity handles the login.
              this.owner.activity.onLoginSuccess(loginResult);
            }
          }
        }
        else if (code == -1)
        {
          // The key "simple_plat_user_name" maps to a fixed name-already-registered toast, and any
          // other text is shown as the server sent it.
          if (message.equals("simple_plat_user_name"))
            Toast.makeText(this.owner.getContext(), "用户名已注册，请修改用户名重新注册...", Toast.LENGTH_LONG).show();
          else
            Toast.makeText(this.owner.getContext(), message, Toast.LENGTH_LONG).show();
        }
        else {
          // For codes other than 0 and -1, the server message is ignored and a fixed failure text
          // is shown.
          Toast.makeText(this.owner.getContext(), "注册失败，请重试...", Toast.LENGTH_LONG).show();
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        Toast.makeText(this.owner.getContext(), "注册失败，请重试...", Toast.LENGTH_LONG).show();
      }
    }
    else this.owner.loadingView.showMessage(TextUtil.getString(this.owner.getContext(), ResUtil.getStringId(this.owner.context, "obvifen_netwrok_error")));
  }

  @Override
  protected Object doInBackground()
  {
    return request();
  }

  @Override
  protected void onCancelled()
  {
  }

  protected String request()
  {
    return RemoteApi.postUserCenter(this.params);
  }
}
