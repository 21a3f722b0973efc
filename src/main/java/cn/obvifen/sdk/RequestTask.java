/*
 * Worker started by StatusReporter that posts log parameters through RemoteApi.postLog. The reply
 * is only parsed and logged; nothing is returned or called back, so failures stay local to this
 * thread.
 */
package cn.obvifen.sdk;

import android.util.Log;

import cn.obvifen.sdk.login.remote.RemoteApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器
 * 
 * 
 */
final class RequestTask implements Runnable {

    final Map params;

    RequestTask(Map params) {
        this.params = params;
    }

    @Override
    public void run() {
        String ret = RemoteApi.postLog(params);
        Log.e("judge ret=", ret + "");
        // A null or empty reply is ignored.
        if (ret == null || ret.equals("")) {
        } else {
            try {
                JSONObject result = new JSONObject(ret);
                if (result != null) {
                    int code = result.getInt("code");
                    String message = result.getString("message");
                    // A non-zero code is only logged, and JSON errors are printed, so the caller
                    // never learns of either.
                    if (code == 0) {
                        JSONObject jsonMessage = new JSONObject(message);
                        if (jsonMessage != null) {
                        }
                    } else {
                        Log.e("judge request", "code=" + code);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
