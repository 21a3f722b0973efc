package cn.obvifen.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Network state and the shared HTTP client.
 */
public class ClientFactory {
    private static HttpClient client;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The shared client (plain http, as the platform's hosts are), or null when there is no network.
     * Its connection manager is given so that the builder does not set up TLS, whose classes clash
     * with the old org.apache.http ones inside the Android runtime.
     */
    public static synchronized HttpClient getHttpClient(Context context) {
        // A null context skips the network check and always gets the client.
        if (context != null && !isNetworkConnected(context)) {
            return null;
        }
        // The client is built once and then shared by all callers.
        if (client == null) {
            // 30-second connect and read timeouts.
            RequestConfig config = RequestConfig.custom().setConnectTimeout(30 * 1000)
                    .setSocketTimeout(30 * 1000).build();
            // Only "http" is registered, so an https request through this client fails for lack of
            // a scheme.
            PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
            client = HttpClientBuilder.create().setConnectionManager(manager)
                    .setDefaultRequestConfig(config).build();
        }
        return client;
    }
}
