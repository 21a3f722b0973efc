/*
 * Builds each event row from a fixed header plus the call's values and hands it to CountlyStore.
 * Sending is left to push, which runs on one background thread. init must run before any
 * recording, crash or push call, because store_ and crashDir_ stay null until then. Crash reports
 * are written to files, and only their paths enter the store.
 */
package yl.util.countly;

import android.content.Context;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns Countly's calls into rows (base url, time, net state, event, values; COL_DELIMITER between
 * columns) kept in the CountlyStore, writes crash reports as files, and pushes both on its own thread.
 */
public class CountlyQueue {
    private final String baseUrl_;
    private final int recordLimit_;
    /**
     * A single-thread executor, so pushes never overlap and run in the order they were asked for.
     */
    private final ExecutorService pushService_ = Executors.newSingleThreadExecutor();
    private CountlyStore store_;
    private File crashDir_;

    CountlyQueue(String baseUrl, int recordLimit) {
        baseUrl_ = baseUrl;
        recordLimit_ = recordLimit;
    }

    void init(Context context) {
        // Uses the application context where there is one, and the given context otherwise.
        Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
        store_ = new CountlyStore(app, recordLimit_);
        crashDir_ = new File(app.getFilesDir(), "countly");
    }

    /**
     * With values ("step", "s1"), the row is baseUrl, the timestamp, whatever Countly.NET_STATE
     * holds now, "step" and "s1", with COL_DELIMITER between each. A null value becomes the text
     * "null".
     */
    private String row(Object... values) {
        StringBuilder row = new StringBuilder(baseUrl_).append(Countly.COL_DELIMITER)
                .append(Countly.currentTimestamp()).append(Countly.COL_DELIMITER).append(Countly.NET_STATE);
        for (Object value : values) {
            // a delimiter inside a value would split its row
            row.append(Countly.COL_DELIMITER).append(String.valueOf(value)
                    .replace(Countly.COL_DELIMITER, ' ').replace(Countly.ROW_DELIMITER, ' '));
        }
        return row.toString();
    }

    private void record(Object... values) {
        store_.addInfo(row(values));
    }

    private void crash(String kind, String report, String trace) throws IOException {
        crashDir_.mkdirs();
        // The millisecond stamp keeps the names of successive crash files of one kind apart.
        File file = new File(crashDir_, kind + "_" + System.currentTimeMillis() + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds the kind's header row, then the report, then the trace, separated by
            // ROW_DELIMITER. Report and trace are written as given.
            out.write((row(kind) + Countly.ROW_DELIMITER + report + Countly.ROW_DELIMITER + trace)
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reached only when the write succeeded; an IOException goes to the caller and the path is
        // not queued.
        store_.addFile(file.getPath());
    }

    /** Pushes on the queue's thread, one push after the other, to the urls set now. */
    void push() {
        // Takes the current store and a processor built now, so the queued task uses these rather
        // than re-reading the fields.
        final CountlyStore store = store_;
        final CountlyProcessor processor = new CountlyProcessor(store, Countly.REPORT_URL, Countly.UPLOAD_URL);
        pushService_.execute(new Runnable() {
            @Override
            public void run() {
                // Moves any batch or file a previous push left unsent back among the waiting ones
                // before the processor runs.
                store.restore();
                processor.run();
            }
        });
    }

    void onTimer() {
        push();
    }

    void clearData() {
        store_.clearData();
    }

    void info(String info) {
        record("info", info);
    }

    void javaCrash(String crashReport, String stackTrace) throws IOException {
        crash("javaCrash", crashReport, stackTrace);
    }

    void nativeCrash(String uncaughtException, String errorMessage) throws IOException {
        crash("nativeCrash", uncaughtException, errorMessage);
    }

    void onCreate() {
        record("onCreate");
    }

    void onDestroy() {
        record("onDestroy");
    }

    /** A held key repeats; only its first KEYDOWN_LIMIT downs are recorded. */
    void onKeyDown(int keyCode, KeyEvent event) {
        // A null event counts as a first press and is recorded with repeat 0.
        int repeat = event == null ? 0 : event.getRepeatCount();
        if (repeat < Countly.KEYDOWN_LIMIT) {
            record("onKeyDown", keyCode, repeat);
        }
    }

    void onNetStateChange(int netStat) {
        record("onNetStateChange", netStat);
    }

    void onPause() {
        record("onPause");
    }

    void onResume() {
        record("onResume");
    }

    void onStart() {
        record("onStart");
    }

    void onStop() {
        record("onStop");
    }

    void scriptError(String errorCode, String errorMessage) {
        record("scriptError", errorCode, errorMessage);
    }

    void step(String stepId) {
        record("step", stepId);
    }
}
