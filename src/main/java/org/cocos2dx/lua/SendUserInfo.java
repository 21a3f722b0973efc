/*
 * Forwards role events from the script layer to CommonSdk. handle posts work to the UI thread,
 * parses arg as JSON, and copies eight fields into a map. It then calls doCallFunc with
 * create-role, enter-game or level-up, chosen by sub_type. It returns an empty string at once,
 * before that work has run.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.obvifen.commonsdk.CommonSdk;
import com.obvifen.commonsdk.CommonSdkFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SendUserInfo implements IHandler {

    @Override
    public String handle(final AppInterface p,
                         final String action,
                         final String arg, final String callback) throws Exception {
        p._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("java===", "SendUserInfo");
                try {
                    JSONObject object = new JSONObject(arg);
                    // getString throws when a key is missing. If sub_type or any of the eight
                    // fields is absent, nothing is reported and the exception is only printed.
                    // Android coerces numbers to strings, so "roleLevel":12 is stored as "12".
                    String subType = object.getString("sub_type");
                    // 传递参数信息
                    final Map<String, Object> info = new HashMap<String, Object>();
                    info.put("rid", object.getString("rid"));
                    info.put("roleName", object.getString("roleName"));
                    info.put("platformUserId", object.getString("platformUserId"));
                    info.put("platformUserName", object.getString("platformUserName"));
                    info.put("sid", object.getString("sid"));
                    info.put("serverName", object.getString("serverName"));
                    info.put("roleLevel", object.getString("roleLevel"));
                    info.put("roleCTime", object.getString("roleCTime"));
                    // sub_type "0" means create role, "1" means enter game and "2" means level up.
                    // Any other value builds the map but sends nothing.
                    if (subType.equals("0")) {
                        CommonSdkFactory.getSdk(AppInterface.getActivity(), AppActivity.callback).doCallFunc(CommonSdk.FUNC_CREATE_ROLE, null, info, null);
                    } else if (subType.equals("1")) {
                        CommonSdkFactory.getSdk(AppInterface.getActivity(), AppActivity.callback).doCallFunc(CommonSdk.FUNC_ENTER_GAME, null, info, null);
                    } else if (subType.equals("2")) {
                        CommonSdkFactory.getSdk(AppInterface.getActivity(), AppActivity.callback).doCallFunc(CommonSdk.FUNC_ROLE_LEVEL_UP, null, info, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The caller gets no outcome of the report, because the posted work has not run yet.
        return "";
    }
}
