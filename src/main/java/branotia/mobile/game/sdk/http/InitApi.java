/*
 * Sends the SDK initialization request. A lazily created singleton puts the platform, pid and app
 * key into a sorted parameter map, logs it as JSON, and posts it as form parameters to the init
 * URL. The response goes to the caller's StringCallback.
 */
package branotia.mobile.game.sdk.http;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.util.Map;
import java.util.TreeMap;

import branotia.mobile.game.sdk.InitUrls;
import branotia.mobile.game.sdk.utils.logger.Logger;

import org.json.JSONObject;

public class InitApi {


    private static volatile InitApi instance;
    private InitApi() {
    }

    public static InitApi getInstance() {
        if (instance == null) {
            // Double-checked locking: because the field is volatile, the second null check sees
            // either null or a fully built instance.
            synchronized (InitApi.class) {
                if (instance == null)
                    instance = new InitApi();
            }
        }
        return instance;
    }




    public void postParams(String pf, int pid, String appKey, StringCallback callBack){
        // TreeMap keeps keys sorted, so the logged JSON always lists appkey, pf, pid in that
        // order.
        Map<String, String> paramMap = new TreeMap<>();
        paramMap.put("pf", pf);
        paramMap.put("pid", String.valueOf(pid));
        paramMap.put("appkey", appKey);
        doPost(paramMap, callBack);
    }

    private void doPost(Map<String, String> paramMap, StringCallback callBack){
        PostRequest request  = OkHttpUtils.post(InitUrls.initUrl);
        Logger.log("json-->"+new JSONObject(paramMap).toString());
        // Connect and read give up after 20 seconds each, while writes are allowed 10 minutes.
        request.params(paramMap)
                .connTimeOut(20*1000L)
                .readTimeOut(20*1000L)
                .writeTimeOut(10*60*1000L)
                .execute(callBack);
    }
}
