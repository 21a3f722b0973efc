package cn.obvifen.sdk.login.view;

import android.app.Activity;
import android.widget.Toast;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.StatusReporter;
import cn.obvifen.sdk.common.utils.BackgroundTask;
import cn.obvifen.sdk.common.utils.ResUtil;
import cn.obvifen.sdk.common.utils.TextUtil;
import cn.obvifen.sdk.login.remote.RemoteApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class FillUserCallback extends BackgroundTask
{
  final BindEmailView owner;
  final Map params;

  FillUserCallback(BindEmailView owner, Map map)
  {
    this.owner = owner;
    this.params = map;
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
      StatusReporter.report(this.owner.getContext(), this.params.toString(), paramString, "fill_user");
    }
    if ((paramString != null) && (!paramString.equals("")))
    {
      JSONObject localJSONObject;
      try
      {
        localJSONObject = new JSONObject(paramString);
        localJSONObject.getInt("code");
        String str = localJSONObject.getString("message");

          if ((str != null) && (!str.equals("")))
            Toast.makeText(this.owner.context, "" + str, Toast.LENGTH_LONG).show();
          else
          Toast.makeText(this.owner.context, "操作失败，请重试...", Toast.LENGTH_LONG).show();

      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
        Toast.makeText(this.owner.context, "操作失败，请重试...", Toast.LENGTH_LONG).show();
      }
    }
    else {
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
