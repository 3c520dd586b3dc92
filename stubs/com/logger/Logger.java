/*
 * Small replacement for the maker's logging library (not served by any registry; see README.md):
 * writes to android.util.Log under one tag.
 */
package com.logger;

import android.util.Log;

public class Logger {
    private static final String TAG = "MusicPlayer";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
