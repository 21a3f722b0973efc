/*
 * Worker started by RoleStatis that posts role statistics through RemoteApi.statisticsRole. When
 * open_log is "1", it forwards the request text and the reply to StatusReporter with the action as
 * the interface type. Nothing else is done with the reply.
 */
package cn.obvifen.sdk;

import android.content.Context;
import android.util.Log;

import cn.obvifen.sdk.login.remote.RemoteApi;

import java.util.Map;

/**
 * 角色相关数据统计
 * 
 * 
 */
final class RoleStatisTask implements Runnable {

    final Map params;
    final Context context;
    final String action;


    RoleStatisTask(Map params, Context context, String action) {
        this.params = params;
        this.context = context;
        this.action = action;

    }

    @Override
    public void run() {
        String ret = RemoteApi.statisticsRole(params);
        Log.e("doRoleStatisRequest ret=", ret + "");
        // A null reply becomes "" so the report always receives a string.
        if (ret == null)
            ret = "";
        //发送log
        if(QdSdkManager.open_log.equals("1")){
            StatusReporter.report(this.context, this.params.toString(), ret,this.action);
        }

        if (ret == null || ret.equals("")) {

        } else {

        }
    }

}
