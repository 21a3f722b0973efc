/*
 * Stand-in for the cocos2d-x game's main activity (not the game's code): it opens the Lua bridge
 * (AppInterface) and holds the common SDK callback, which logs each answer.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obvifen.commonsdk.CommonSdkCallback;

public class AppActivity extends Activity {
    public static CommonSdkCallback callback = new CommonSdkCallback() {
        @Override
        public void onResult(int code, String data) {
            Log.i("AppActivity", "common sdk " + code + ": " + data);
        }
    };

    public AppInterface bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bridge = new AppInterface(this);
    }
}
