/*
 * Sends one body by POST, either text rows or a whole file, through send. send opens a new
 * connection for each attempt and stops at the first 2xx answer. The timeout and retry settings
 * stay zero until set, which means a single attempt with no time limit.
 */
package yl.util.countly;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** One POST to the collector, tried again up to maxNrRetries times; true once it answers 2xx. */
public class HttpRequest {
    private int connectionTimeOut_;
    private int socketTimeOut_;
    private int maxNrRetries_;

    public void setConnectionTimeOut(int connectionTimeOut) {
        connectionTimeOut_ = connectionTimeOut;
    }

    public void setSocketTimeOut(int socketTimeOut) {
        socketTimeOut_ = socketTimeOut;
    }

    public void setMaxNrRetries(int maxNrRetries) {
        maxNrRetries_ = maxNrRetries;
    }

    /** Posts the rows as text. */
    public boolean post(String url, String body) {
        return send(url, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Posts the file's bytes. */
    public boolean upload(String url, String filePath) throws IOException {
        // The whole file is read into memory first. A read failure is thrown to the caller and is
        // not retried.
        return send(url, "application/octet-stream", Files.readAllBytes(new File(filePath).toPath()));
    }

    private boolean send(String url, String type, byte[] body) {
        // maxNrRetries_ counts extra tries: with 2, a server answering 503 each time gets three
        // posts, and then send returns false.
        for (int attempt = 0; attempt <= maxNrRetries_; attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectionTimeOut_);
                connection.setReadTimeout(socketTimeOut_);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", type);
                // Fixed-length mode sends the known body size instead of buffering or chunking the
                // body.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                int code = connection.getResponseCode();
                if (code >= 200 && code < 300) {
                    return true;
                }
                // Non-2xx answers and IOExceptions are only logged, and the next attempt follows
                // at once.
                Log.w(Countly.TAG, url + " answered " + code);
            } catch (IOException ex) {
                Log.w(Countly.TAG, url + " failed: " + ex);
            } finally {
                if (connection != null) {
                    // Closes each attempt's connection whatever its outcome.
                    connection.disconnect();
                }
            }
        }
        return false;
    }
}
