package yl.util.countly;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Becomes the default handler of uncaught exceptions when made: writes the crash through Countly.javaCrash,
 * then hands the exception on to the handler that was there before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous_;

    public ExceptionHandler() {
        // Read before replacing, so the chain keeps whatever was set before. A second instance
        // puts itself in front of the first.
        previous_ = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // The crash is written before the earlier handler runs.
        Countly.sharedInstance().javaCrash(thread.getName() + ": " + ex, trace.toString());
        // Without an earlier handler, the exception stops here.
        if (previous_ != null) {
            previous_.uncaughtException(thread, ex);
        }
    }
}
