/*
 * Maps the game's call codes to role report actions and builds the role bundle from the game's
 * map. It passes the bundle to QdSdkManager.rolestatis, then tells the callback. Only the three
 * FUNC_ codes report anything, and FUNC_ENTER_GAME uses this class's own action string.
 */
package com.obvifen.commonsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import cn.obvifen.sdk.QdSdkManager;
import cn.obvifen.sdk.RoleStatis;

/**
 * The common SDK object the game calls (CommonSdkFactory.getSdk): role calls go to the obvifen
 * SDK's role statistics.
 */
public class CommonSdk {
    public static final int FUNC_CREATE_ROLE = 2001;
    public static final int FUNC_ROLE_LEVEL_UP = 2002;
    public static final int FUNC_ENTER_GAME = 2101;
    public static final String AC_ENTER_GAME = "enter_game";

    final Activity activity;
    final CommonSdkCallback callback;

    CommonSdk(Activity activity, CommonSdkCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Reports the role in info (rid, roleName, sid, serverName, roleLevel) under the action of code;
     * other codes do nothing.
     */
    public void doCallFunc(int code, Context context, Map<String, Object> info, String extra) {
        String action;
        if (code == FUNC_CREATE_ROLE) {
            action = RoleStatis.AC_CREATE_ROLE;
        } else if (code == FUNC_ROLE_LEVEL_UP) {
            action = RoleStatis.AC_ROLE_LEVEL_UP;
        } else if (code == FUNC_ENTER_GAME) {
            action = AC_ENTER_GAME;
        } else {
            // Unknown codes return before anything is reported, and the callback is not called.
            return;
        }
        Bundle bd = new Bundle();
        bd.putString(RoleStatis.ROLE_ID, value(info, "rid"));
        bd.putString(RoleStatis.ROLE_NAME, value(info, "roleName"));
        bd.putString(RoleStatis.SEVER_ID, value(info, "sid"));
        bd.putString(RoleStatis.SEVER_NAME, value(info, "serverName"));
        bd.putString(RoleStatis.ROLE_LEVEL, value(info, "roleLevel"));
        // The given context wins; a null one falls back to the activity held since creation.
        QdSdkManager.getInstance().rolestatis(context != null ? context : activity, bd, action);
        if (callback != null) {
            // The callback gets the action string as its data; for example, code 2001 gives
            // RoleStatis.AC_CREATE_ROLE.
            callback.onResult(code, action);
        }
    }

    /**
     * info must not be null. A missing or null entry becomes null in the bundle, and other values
     * become their toString, so a level given as the Integer 12 arrives as "12".
     */
    private static String value(Map<String, Object> info, String key) {
        Object v = info.get(key);
        return v == null ? null : v.toString();
    }
}
