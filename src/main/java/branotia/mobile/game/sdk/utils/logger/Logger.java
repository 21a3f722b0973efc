/*
 * Writes debug lines under one tag, each prefixed with the thread name and the calling methods
 * found on the stack. Every call reads the one static Settings object, which init() returns for
 * chained setup, so a change applies to every later line. LogLevel.NONE stops all output.
 */
package branotia.mobile.game.sdk.utils.logger;

import android.util.Log;

/**
 * SDK 日志，setLogger(false) 时（LogLevel.NONE）不输出
 */
public final class Logger {

    private static final String TAG = "BranotiaSDK";
    private static final Settings settings = new Settings();

    private Logger() {
    }

    public static Settings init() {
        return settings;
    }

    public static void debug(String message) {
        log(message);
    }

    public static void log(String message) {
        if (settings.logLevel == LogLevel.NONE) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (settings.showThreadInfo) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append(" | ");
        }
        // The first loop skips the frames below Logger, such as getStackTrace itself. The second
        // skips every Logger frame, so first lands on the caller: for Foo.bar calling debug, which
        // calls log, first ends at Foo.bar.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int first = 0;
        while (first < trace.length && !trace[first].getClassName().equals(Logger.class.getName())) {
            first++;
        }
        while (first < trace.length && trace[first].getClassName().equals(Logger.class.getName())) {
            first++;
        }
        // Prints at most methodCount frames, from the caller outward, and stops at the end of the
        // stack; a count of 0 prints none.
        for (int i = first; i < first + settings.methodCount && i < trace.length; i++) {
            sb.append(trace[i].getClassName()).append('.').append(trace[i].getMethodName())
                    .append('(').append(trace[i].getFileName()).append(':').append(trace[i].getLineNumber()).append(") | ");
        }
        Log.d(TAG, sb.append(message).toString());
    }

    public static final class Settings {
        private boolean showThreadInfo = true;
        private int methodCount = 2;
        private LogLevel logLevel = LogLevel.FULL;

        public Settings hideThreadInfo() {
            showThreadInfo = false;
            return this;
        }

        public Settings methodCount(int count) {
            // A negative count is clamped to 0.
            methodCount = Math.max(count, 0);
            return this;
        }

        public Settings logLevel(LogLevel level) {
            logLevel = level;
            return this;
        }
    }
}
