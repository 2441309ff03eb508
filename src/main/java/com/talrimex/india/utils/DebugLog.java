package com.talrimex.india.utils;

import android.util.Log;

/**
 * Debug output of the API layer.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
