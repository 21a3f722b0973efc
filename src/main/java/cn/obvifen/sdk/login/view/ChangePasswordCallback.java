/*
 * Sends a password-change request and applies the JSON reply it gets back. doInBackground posts
 * the shared params map through RemoteApi.postUserCenter, and onResult passes the returned string
 * to handleResponse. handleResponse dismisses the owner's loading view, optionally reports the
 * exchange, and reads code and message from the reply. On code 0 the account and new password are
 * written both through AccountManager.save and into the owner's accountStore. Other codes toast
 * the server message, and empty or unparsable replies show the network error text.
 */
package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.widget.Toast;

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

class ChangePasswordCallback extends BackgroundTask
{
  final ModifyPasswordView owner;
  final Map params;
  final String account;
  final String password;

  ChangePasswordCallback(ModifyPasswordView owner, Map params, String account, String password)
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
    // The cast holds because doInBackground only returns request()'s String. A null result passes
    // through and is treated as an empty reply below.
    handleResponse((String)result);
  }

  protected void handleResponse(String response)
  {
    this.owner.loadingView.dismiss();
    // Turning null into "" lets the report call and the empty check below handle a missing reply
    // the same way as an empty one.
    if (response == null)
      response = "";
    // Reporting runs only when open_log is exactly "1". It sends the request params and the raw
    // reply tagged "change_pass", before any parsing.
    if (QdSdkManager.open_log.equals("1")) {
      StatusReporter.report(this.owner.getContext(), this.params.toString(), response, "change_pass");
    }
    if (!response.equals(""))
    {
      JSONObject json;
      try
      {
        json = new JSONObject(response);
        // getInt and getString throw JSONException when a key is missing, so a reply without code
        // or message lands in the catch and shows the network error text.
        int code = json.getInt("code");
        String message = json.getString("message");
        if (code == 0)
        {
          AccountRecord2 acc = new AccountRecord2();
          // The earlier record is looked up so that its uid carries into the updated entry. If the
          // account is not stored yet, uid stays null.
          AccountRecord2 fsRecord =  this.owner.accountStore.getAccount(account);
          acc.autoLogin = 1;
          acc.userName = account;
          acc.password = password;
          acc.state = AccountManager.STATE_VALID;
          acc.uid = fsRecord == null ? null : fsRecord.uid;
          AccountRecord record = new AccountRecord();
          record.userName = account;
          record.password = password;
          record.state = AccountManager.STATE_VALID;
          AccountManager.save(record);//保存到本地
          // When the account is already stored, exists makes this an update rather than a second
          // insert.
          if (this.owner.accountStore.exists(acc))
            this.owner.accountStore.update(acc);
          else
            this.owner.accountStore.insert(acc);
          this.owner.loadingView.showMessage(TextUtil.getString(this.owner.getContext(), ResUtil.getStringId(this.owner.context, "obvifen_modify_password_ok")));
          // The success text is shown first, and then the loading view is closed.
          this.owner.loadingView.close();
        }
        else
        {
          Toast.makeText(this.owner.context, message, Toast.LENGTH_LONG).show();
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        this.owner.loadingView.showMessage(TextUtil.getString(this.owner.getContext(), ResUtil.getStringId(this.owner.context, "obvifen_netwrok_error")));
      }
    }
    else
    {
      this.owner.loadingView.showMessage(TextUtil.getString(this.owner.getContext(), ResUtil.getStringId(this.owner.context, "obvifen_netwrok_error")));
    }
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
