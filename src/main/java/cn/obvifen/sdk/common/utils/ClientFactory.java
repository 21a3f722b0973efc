package cn.obvifen.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Network state and the shared HTTP client.
 */
public class ClientFactory {
    private static HttpClient client;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The shared client, or null when there is no network.
     */
    public static synchronized HttpClient getHttpClient(Context context) {
        if (context != null && !isNetworkConnected(context)) {
            return null;
        }
        if (client == null) {
            RequestConfig config = RequestConfig.custom().setConnectTimeout(30 * 1000)
                    .setSocketTimeout(30 * 1000).build();
            client = HttpClientBuilder.create().setDefaultRequestConfig(config).build();
        }
        return client;
    }
}
