/*
 * Performs one send pass over a CountlyStore. run first posts queued info text to the report URL,
 * then uploads queued files to the upload URL. Each loop stops when the store is empty, its URL is
 * null or empty, or the store returns nothing. Exceptions from either step are printed, and an
 * IOException in the info step skips the file step for that run.
 */
package yl.util.countly;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class CountlyProcessor implements Runnable {
    private final String reportUrl_;
    private final String uploadUrl_;
    private final CountlyStore store_;

    private static final int RETRY_TIME = 3;
    private static final int CONNECT_TIMEOUT_IN_MILLISECONDS = 30000;
    private static final int READ_TIMEOUT_IN_MILLISECONDS = 30000;

    CountlyProcessor(CountlyStore store, String reportUrl, String uploadUrl) {
        reportUrl_ = reportUrl;
        uploadUrl_ = uploadUrl;
        store_ = store;

        // The system property is process-wide, so on releases before FROYO, HTTP keep-alive is
        // turned off for the whole app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    private void push_file() throws IOException {
        // fetchFile returns paths joined by ROW_DELIMITER. Each existing file is sent to
        // uploadUrl_ plus "/" plus its file name. Missing paths are skipped, and a failed upload
        // is handed back through appendFile.
        while ((uploadUrl_ != null) && (!uploadUrl_.equals("")) && (store_.fileSize() > 0)) {
            String filePaths = store_.fetchFile();
            if (filePaths != null && filePaths.length() != 0) {

                boolean del = true;
                String[] paths = filePaths.split(String.valueOf(Countly.ROW_DELIMITER));
                for (String file : paths) {
                    File theFile = new File(file);
                    if (theFile.exists()) {
                        HttpRequest request = new HttpRequest();
                        request.setConnectionTimeOut(CONNECT_TIMEOUT_IN_MILLISECONDS);
                        request.setSocketTimeOut(READ_TIMEOUT_IN_MILLISECONDS);
                        request.setMaxNrRetries(RETRY_TIME);

                        String uploadUrl = uploadUrl_ + "/" + theFile.getName();
                        Log.e(Countly.TAG, "upload-crash url " + uploadUrl);
                        if (!request.upload(uploadUrl, file)) {
                            store_.appendFile(file);
                        }
                    }
                }

                Log.e(Countly.TAG, "push file " + paths.length);

                // del is never set to false in this method. clearFile therefore runs after every
                // batch, and the loop ends only through its condition or an empty fetch.
                if (del) {
                    store_.clearFile();
                }

                if (!del) {
                    break;
                }
            } else {
                break;
            }
        }
    }

    private void push_info() throws IOException {
        while ((reportUrl_ != null) && (!reportUrl_.equals("")) && (store_.infoSize() > 0)) {
            String pushString = store_.fetchInfo();
            if (pushString != null && pushString.length() != 0) {
                HttpRequest request = new HttpRequest();
                request.setConnectionTimeOut(CONNECT_TIMEOUT_IN_MILLISECONDS);
                request.setSocketTimeOut(READ_TIMEOUT_IN_MILLISECONDS);
                request.setMaxNrRetries(RETRY_TIME);

                // The batch is cleared only after a successful post. On failure the loop stops and
                // the text stays in the store for a later run.
                boolean del = request.post(reportUrl_, pushString);
                if (del) {
                    store_.clearInfo();
                } else {
                    break;
                }
            } else {
                break;
            }
        }
    }

    @Override
    public void run() {
        try {
            push_info();
            push_file();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
