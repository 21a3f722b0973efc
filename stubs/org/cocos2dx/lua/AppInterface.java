/*
 * Stand-in for the cocos2d-x game's Lua-to-Java bridge (not the game's code): it holds the game
 * activity and hands a Lua call to the handler registered under the call's action name.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AppInterface {
    private static AppInterface current;

    public final Activity _activity;
    private final Map<String, IHandler> handlers = new HashMap<>();

    public AppInterface(Activity activity) {
        _activity = activity;
        handlers.put("SendUserInfo", new SendUserInfo());
        current = this;
    }

    public static Activity getActivity() {
        return current == null ? null : current._activity;
    }

    /** A Lua call: null when no handler has the action's name. */
    public String call(String action, String arg, String callback) throws Exception {
        IHandler handler = handlers.get(action);
        return handler == null ? null : handler.handle(this, action, arg, callback);
    }
}
