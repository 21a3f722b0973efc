/*
 * Stand-in for com.lzy.okhttputils (okhttp-utils), which no reachable Maven repository serves.
 * Only the members the SDK calls; the HTTP work is okhttp3's, callbacks come on the main looper.
 */
package com.lzy.okhttputils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    public static void init(Application app) {
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static Handler getDelivery() {
        return new Handler(Looper.getMainLooper());
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
