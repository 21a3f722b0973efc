/*
 * Sends messages to Android's log at debug, info or error level, under the SDK tag or under a tag
 * the caller gives.
 */
package cn.obvifen.sdk.common.utils;

import android.util.Log;

/**
 * SDK log output, all under one tag unless a tag is given.
 */
public class Logger {
    public static final String TAG = "obvifen";

    public static void log(String msg) {
        // Concatenating with "" prints a null message as "null".
        Log.d(TAG, "" + msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, "" + msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static void logTagged(String tag, String msg) {
        Log.i(tag, "" + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void logError(String tag, String msg) {
        // Keeps the SDK tag and puts the given tag in front of the message.
        Log.e(TAG, tag + msg);
    }
}
