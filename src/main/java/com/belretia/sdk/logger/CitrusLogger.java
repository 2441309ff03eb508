package com.belretia.sdk.logger;

import android.util.Log;

/**
 * The SDK's log. A message with arguments is a String.format pattern; one without is logged as
 * it is, so a "%" in a URL does no harm.
 */
public final class CitrusLogger {

    private static final String TAG = "CitrusLogger";

    private CitrusLogger() {
    }

    private static String text(String message, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(message);
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            return message;
        }
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, text(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, text(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, text(message, args));
    }

    public static void v(String message, Object... args) {
        Log.v(TAG, text(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(TAG, text(message, args));
    }
}
