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
  final LoginView2 owner;
  final Map params;
  final String account;
  final String password;

  ChangePasswordCallback(LoginView2 owner, Map params, String account, String password)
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
  protected void onResult(Object paramObject)
  {
    handleResponse((String)paramObject);
  }

  protected void handleResponse(String paramString)
  {
    this.owner.loadingView.dismiss();
    if (paramString == null)
      paramString = "";
    if (QdSdkManager.open_log.equals("1")) {
      StatusReporter.report(this.owner.getContext(), this.params.toString(), paramString, "change_pass");
    }
    if (!paramString.equals(""))
    {
      JSONObject localJSONObject;
      try
      {
        localJSONObject = new JSONObject(paramString);
        int code = localJSONObject.getInt("code");
        String message = localJSONObject.getString("message");
        if (code == 0)
        {
          AccountRecord2 localAccountRecord2 = new AccountRecord2();
          AccountRecord2 fsRecord =  this.owner.accountStore.getAccount(account);
          localAccountRecord2.autoLogin = 1;
          localAccountRecord2.userName = account;
          localAccountRecord2.password = password;
          localAccountRecord2.state = AccountManager.STATE_VALID;
          localAccountRecord2.uid = fsRecord == null ? null : fsRecord.uid;
          AccountRecord localAccountRecord = new AccountRecord();
          localAccountRecord.userName = account;
          localAccountRecord.password = password;
          localAccountRecord.state = AccountManager.STATE_VALID;
          AccountManager.save(localAccountRecord);//保存到本地
          if (this.owner.accountStore.exists(localAccountRecord2))
            this.owner.accountStore.update(localAccountRecord2);
          else
            this.owner.accountStore.insert(localAccountRecord2);
          this.owner.loadingView.showMessage(TextUtil.getString(this.owner.getContext(), ResUtil.getStringId(this.owner.context, "obvifen_modify_password_ok")));
          this.owner.loadingView.close();
        }
        else
        {
          Toast.makeText(this.owner.context, message, Toast.LENGTH_LONG).show();
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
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
    return buildParams();
  }

  @Override
  protected void onCancelled()
  {
  }

  protected String buildParams()
  {
    return RemoteApi.postUserCenter(this.params);
  }
}
