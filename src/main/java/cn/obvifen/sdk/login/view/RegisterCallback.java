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
  protected void onResult(Object paramObject)
  {
    handleResponse((String)paramObject);
  }

  protected void handleResponse(String paramString)
  {
    if (paramString == null)
      paramString = "";
    if (QdSdkManager.open_log.equals("1")) {
      StatusReporter.report(this.owner.getContext(), this.params.toString(), paramString, "register");
    }
    this.owner.loadingView.dismiss();
    if ((paramString != null) && (!paramString.equals(""))) {
      try
      {
        JSONObject localJSONObject1 = new JSONObject(paramString);
        int i = localJSONObject1.getInt("code");
        String str1 = localJSONObject1.getString("message");
        if (i == 0)
        {
          if ((str1 != null) && (!str1.equals("")))
          {
            JSONObject localJSONObject2 = new JSONObject(str1);
            if (localJSONObject2 != null)
            {
              String str2 = localJSONObject2.optString("uid");
              String str3 = localJSONObject2.optString("ticket");
              String str4 = localJSONObject2.optString("time");
              AccountRecord2 localAccountRecord2 = new AccountRecord2();
              localAccountRecord2.autoLogin = 1;
              localAccountRecord2.userName = account;
              localAccountRecord2.password = password;
              localAccountRecord2.state = AccountManager.STATE_VALID;
              localAccountRecord2.uid = str2;
              if (this.owner.accountStore.exists(localAccountRecord2))
                this.owner.accountStore.update(localAccountRecord2);
              else
                this.owner.accountStore.insert(localAccountRecord2);
              AccountRecord localAccountRecord = new AccountRecord();
              localAccountRecord.userName = account;
              localAccountRecord.password = password;
              localAccountRecord.state = AccountManager.STATE_VALID;
              AccountManager.save(localAccountRecord);
              AccountManager.save(new AccountRecord(account, password, AccountManager.STATE_VALID, System.currentTimeMillis()));

              QdLoginResult loginResult = new QdLoginResult(str2, account, str3, str4);

              this.owner.activity.onLoginSuccess(loginResult);
            }
          }
        }
        else if (i == -1)
        {
          if (str1.equals("simple_plat_user_name"))
            Toast.makeText(this.owner.getContext(), "用户名已注册，请修改用户名重新注册...", Toast.LENGTH_LONG).show();
          else
            Toast.makeText(this.owner.getContext(), str1, Toast.LENGTH_LONG).show();
        }
        else {
          Toast.makeText(this.owner.getContext(), "注册失败，请重试...", Toast.LENGTH_LONG).show();
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
        Toast.makeText(this.owner.getContext(), "注册失败，请重试...", Toast.LENGTH_LONG).show();
      }
    }
    else this.owner.loadingView.showMessage(TextUtil.getString(this.owner.getContext(), ResUtil.getStringId(this.owner.context, "obvifen_netwrok_error")));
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
