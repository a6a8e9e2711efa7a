/*
 * Thin wrappers over android.util.Log that pass each message through String.valueOf, so a null
 * message is logged as the text "null" rather than rejected. The one-argument forms, e and
 * printStackTrace log under TAG.
 */
package com.prilano.library.util;

import android.util.Log;

/**
 * Logging helpers; messages without a tag are logged under {@link #TAG}.
 */
public final class Logs {

    public static final String TAG = "Prilano";

    private Logs() {
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String message) {
        w(TAG, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void printStackTrace(Throwable throwable) {
        // The throwable's toString becomes the message, and the full stack trace follows it.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
