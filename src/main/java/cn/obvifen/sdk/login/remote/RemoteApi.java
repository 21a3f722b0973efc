/*
 * Posts parameter maps as URL-encoded forms to fixed paths on two hosts through
 * HttpHelper.postForm. Each call returns the server's reply text, or null after printing the stack
 * trace if postForm throws. postAsync instead builds statistics parameters through RequestParams
 * and hands them to a StatsSender on a new thread without waiting.
 */
package cn.obvifen.sdk.login.remote;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.Set;

import cn.obvifen.sdk.common.utils.HttpHelper;
import cn.obvifen.sdk.common.utils.Logger;
import cn.obvifen.sdk.api.RequestParams;

public class RemoteApi {

    /**
     * Public and mutable; the user_center, charge, statistics and statis_role requests read it at
     * call time.
     */
    public static String userHost = "http://sdk.user.example";

    /**
     * Read at call time by postChannelConf and postLog.
     */
    public static String confHost = "http://sdk.user.example";

    public static String postUserCenter(Map params) {
    	String res = null;
    	try {
    		res = HttpHelper.postForm(userHost + "/api/user_center.php",params);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return res;
    }


    public static void postAsync(Context context, String gameId, String sessionID, String type) {
        Map params = RequestParams.getInstance().buildStatisticsParams(context,gameId,sessionID,type);
        // Returns right away; whatever StatsSender does runs on its own new thread.
        new Thread(new StatsSender(params)).start();
    }

    public static String charge(Map params) {
		StringBuilder result = new StringBuilder();
		// Logs each entry as "[ key : value ],  " with a full-width space, and casts every key and
		// value to String for that log line.
		for (Map.Entry o : (Set<Map.Entry>) params.entrySet()) {
			result.append("[ "+(String) o.getKey()+" :\u3000"+(String) o.getValue()+" ],  ");
		}
		Logger.log(result.toString());
		String str = null;
        try {
            str = HttpHelper.postForm(userHost + "/api/charge.php", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String statistics(Map params) {
        String str = null;
        try {
            str = HttpHelper.postForm(userHost + "/api/statistics.php", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    
    public static String statisticsRole(Map params) {
        String str = null;
        try {
            str = HttpHelper.postForm(userHost + "/api/statis_role.php", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
    
    
    public static String postChannelConf(Map params){
    	String str = null;
    	
    	String httpurl = confHost + "/web/api/channel_conf_switch.php";
    	// Logs the full URL at error level before each post; postLog does the same.
    	Log.e("httpurl", httpurl);
    	try {
			str = HttpHelper.postForm(httpurl, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return str;
    }
    
    public static String postLog(Map params){
    	String str = null;
    	
    	String httpurl = confHost + "/web/api/log.php";
    	Log.e("httpurl", httpurl);
    	try {
			str = HttpHelper.postForm(httpurl, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return str;
    }
    
}
