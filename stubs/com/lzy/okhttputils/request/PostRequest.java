/* Stand-in for com.lzy.okhttputils (see OkHttpUtils): a form POST run by okhttp3. */
package com.lzy.okhttputils.request;

import android.os.Handler;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.exception.OkHttpException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Collects form fields (a null value is sent as an empty string) and three timeouts. On execute it
 * copies the shared client with those timeouts and posts asynchronously. Each result reaches the
 * callback through a main-looper handler, including a non-2xx answer (as OkHttpException) and a
 * body-read IOException.
 */
public class PostRequest {

    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();
    private long connTimeOut = 10000, readTimeOut = 10000, writeTimeOut = 10000;

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest params(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return this;
    }

    public PostRequest connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    public PostRequest readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    public PostRequest writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    public void execute(final StringCallback callback) {
        OkHttpClient client = OkHttpUtils.getClient().newBuilder()
                .connectTimeout(connTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                .build();
        final Handler delivery = OkHttpUtils.getDelivery();
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                delivery.post(() -> callback.onError(call, null, e));
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    final String body = response.body().string();
                    if (response.isSuccessful()) {
                        delivery.post(() -> callback.onSuccess(body, call, response));
                    } else {
                        final Exception e = new OkHttpException("HTTP " + response.code());
                        delivery.post(() -> callback.onError(call, response, e));
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }
}
