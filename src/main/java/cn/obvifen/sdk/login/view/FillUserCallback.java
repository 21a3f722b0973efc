/*
 * Posts the params map for a fill-user request and shows the outcome as a toast. The flow matches
 * the other callbacks: doInBackground calls RemoteApi.postUserCenter, and onResult casts the
 * string and passes it to handleResponse. That method dismisses the loading view and optionally
 * reports the exchange tagged "fill_user".
 */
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
  protected void onResult(Object result)
  {
    handleResponse((String)result);
  }

  protected void handleResponse(String response)
  {
    this.owner.loadingView.dismiss();
    if (response == null)
      response = "";
    if (QdSdkManager.open_log.equals("1")) {
      StatusReporter.report(this.owner.getContext(), this.params.toString(), response, "fill_user");
    }
    if ((response != null) && (!response.equals("")))
    {
      JSONObject json;
      try
      {
        json = new JSONObject(response);
        // getInt throws on a missing or non-numeric code. Such a reply falls to the catch and
        // shows the fixed retry toast.
        json.getInt("code");
        String message = json.getString("message");

          // Any non-empty message is toasted whatever the code, so success text and server errors
          // both reach the user verbatim. An empty message gets the fixed retry text.
          if ((message != null) && (!message.equals("")))
            Toast.makeText(this.owner.context, "" + message, Toast.LENGTH_LONG).show();
          else
          Toast.makeText(this.owner.context, "操作失败，请重试...", Toast.LENGTH_LONG).show();

      }
      catch (JSONException e)
      {
        e.printStackTrace();
        Toast.makeText(this.owner.context, "操作失败，请重试...", Toast.LENGTH_LONG).show();
      }
    }
    else {
      // Only a null or empty reply uses the loading view's network error text. A parse failure is
      // reported by toast in the catch.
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
