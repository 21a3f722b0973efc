/*
 * Fetches a UnionPay transaction number for the pending payment on a background thread, then
 * starts the payment with it. doInBackground builds pay parameters from host.payment and sends
 * them through RemoteApi.charge. The reply string comes back in onResult, which dismisses
 * host.dialog and parses it. A reply whose code is 0 and whose message holds JSON with a non-empty
 * tn launches the payment through UnionPayHelper in production mode. Every other outcome,
 * including an empty reply or a JSON error, posts a "charge fail" event on the "uppay" channel.
 */
package cn.obvifen.sdk.pay.unionpay;

import android.app.Activity;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.StatusReporter;
import cn.obvifen.sdk.api.RequestParams;
import cn.obvifen.sdk.common.utils.BackgroundTask;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.login.remote.RemoteApi;
import cn.obvifen.sdk.ui.DialogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//更具payment服务器返回的订单id，去拿订单号
class UnionPayCharge extends BackgroundTask{
    /**
     * Supplies the activity, progress dialog and payment that every step of this task reads.
     */
    final UnionPayHost host;

    public UnionPayCharge(UnionPayHost host) {
        this.host=host;
    }

    @Override
    public Activity getActivity() {
        return host.activity;
    }

    @Override
    protected void onResult(Object t) {
        // The cast holds because doInBackground only returns fetchPayInfo's String or null.
        handleResponse((String) t);
    }

    protected void handleResponse(String response){
        // The dialog is dismissed before any branch, so it closes on success and on every failure
        // path alike.
        DialogUtil.dismiss(host.dialog);
        if(response == null || response.equals("")){
            RemoteApi.postAsync(host.activity, "charge", "fail", "uppay");
            return ;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject != null){
                // getInt and getString throw JSONException when a key is absent; the catch below
                // then posts the failure.
                int code = jsonObject.getInt("code");
                String message = jsonObject.getString("message");
                if(code == 0){
                    // On code 0 with an empty message or transaction number, nothing is
                    // launched and the failure is posted below.
                    if(message == null || message.equals("")){

                    }else{
                        // message carries a second JSON document as a string, and the transaction
                        // number sits in its tn field.
                        JSONObject jsMassage = new JSONObject(message);
                        if(jsMassage != null){
                            String tn = jsMassage.getString("tn");
                            if(tn != null && !tn.equals("")){
                                // The return skips the failure post at the end of the try block.
                                UnionPayHelper.startPay(host.activity, tn,
                                        UnionPayHelper.PRODUCTION_MODE);
                                return;
                            }
                        }
                    }
                }else{
                    RemoteApi.postAsync(host.activity, "charge", "fail", "uppay");
                    return;
                }
            }else{
                RemoteApi.postAsync(host.activity, "charge", "fail", "uppay");
                return;
            }
            RemoteApi.postAsync(host.activity, "charge", "fail", "uppay");
        } catch (JSONException e) {
            e.printStackTrace();
            RemoteApi.postAsync(host.activity, "charge", "fail", "uppay");
        }

    }

    @Override
    protected Object doInBackground() {
        return fetchPayInfo();
    }

    /**
     * Cancelling does nothing here: no failure is posted and host.dialog is not dismissed.
     */
    @Override
    protected void onCancelled() {

    }
    protected String fetchPayInfo(){
        String response = null;

        //参数

        Map<String, String> params = RequestParams.getInstance().buildPayParams(host.payment.getMoney(), host.payment.getProductName(), host.payment.getExtraInfo(), "upmp_charge", host.activity);
        // When buildPayParams returns null, no request is sent and null is returned, which
        // handleResponse treats as a failure.
        if (params != null) {
            //发送请求
            response = RemoteApi.charge(params);
            Logger.debug("unpay 订单", "" + response);
            if (response == null){
                // A null reply becomes an empty string; handleResponse treats both the same way.
                response = "";
            }
            // The request and reply are reported only when QdSdkManager.open_log is "1"; equals is
            // called on that field, so it must not be null.
            if(QdSdkManager.open_log.equals("1")) {
                StatusReporter.report(host.activity,params.toString(), response, "upmp_charge");
            }
        }
        return response;
    }

}
