/*
 * Receives a payment result broadcast, turns it into a small JSON string and returns it to the
 * waiting web activity. SUCCESS maps to state 1 with ok, FAIL to -1 with fail, and CANCEL to 1029
 * with cancel. Any other code leaves the string empty. The string goes into the activity's result
 * intent under callback_data before the activity finishes. It is then also given to
 * H5WebActivity's static pay callback. Each step is skipped when its static target is null.
 */
package branotia.mobile.game.sdk.pay.wechat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.TreeMap;

import branotia.mobile.game.sdk.callback.PayCallBack;
import branotia.mobile.game.sdk.ui.H5WebActivity;
import branotia.mobile.game.sdk.utils.logger.Logger;

public class AppReciver_zqhy extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.log("AppReciver_zqhy");
        String out_trade_no = intent.getStringExtra("out_trade_no");
        String return_code = intent.getStringExtra("return_code");
        String return_msg = intent.getStringExtra("return_msg");
        String json = "";
        if("SUCCESS".equals(return_code)){
            Map<String, String> params = new TreeMap<>();
            params.put("state", "1");
            params.put("msg", "ok");
            params.put("data", "");
            json =buildJson(params);
        }else if("FAIL".equals(return_code)){
            Map<String, String> params = new TreeMap<>();
            params.put("state", "-1");
            params.put("msg", "fail");
            params.put("data", "");
            json =buildJson(params);
        }else if("CANCEL".equals(return_code)){
            Map<String, String> params = new TreeMap<>();
            params.put("state", "1029");
            params.put("msg", "cancel");
            params.put("data", "");
            json =buildJson(params);
        }

        // Uses the same result code as the other receiver, so the caller cannot tell the two
        // sources apart by code alone.
        if(H5WebActivity.activity!=null){
            finishWithResult(H5WebActivity.activity, json, H5WebActivity.resultCode_wechat_pay);
        }

        // A stored callback that is not a PayCallBack would fail this cast at runtime.
        if(H5WebActivity.sdkCallBack!=null){
            ((PayCallBack)H5WebActivity.sdkCallBack).onPayCallBack(json);
        }

    }

    private void finishWithResult(Activity activity, String result, int backCode){
        Intent resultIntent = new Intent();
        resultIntent.putExtra("callback_data", result);
        activity.setResult(backCode, resultIntent);
        activity.finish();
    }

    private String buildJson(Map<String, String> params){
        String json = "";
        json+="{";
        for(String key : params.keySet()){
            json+="\""+key+"\":";
            json+="\""+params.get(key)+"\",";
        }
        // Removes the comma left after the final value. For example, CANCEL gives
        // {"data":"","msg":"cancel","state":"1029"}.
        json=json.substring(0,json.length()-1);
        json+="}";
        return json;
    }

}
