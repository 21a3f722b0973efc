package cn.jpush.android.util;

import android.util.Log;

/** Logging. Its callers pass no text, so each line names the place that logged it. */
public final class x {
    private static final String TAG = "JPush";

    private static String caller() {
        // Frame 0 is caller(), frame 1 is c() or f(), and frame 2 is their caller. So caller()
        // must only be called directly from those two.
        return String.valueOf(new Throwable().getStackTrace()[2]);
    }

    /** Debug line. */
    public static void c() {
        Log.d(TAG, caller());
    }

    /** Warning line. */
    public static void f() {
        Log.w(TAG, caller());
    }
}
