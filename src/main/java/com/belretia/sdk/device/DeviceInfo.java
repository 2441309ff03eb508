/*
 * Builds one user-agent string from the OS release, maker, model and app package, and keeps it in
 * a process-wide singleton.
 */
package com.belretia.sdk.device;

import android.content.Context;
import android.os.Build;

/**
 * Describes this device to the sign-in service.
 */
public final class DeviceInfo {

    private static DeviceInfo instance;
    private final String userAgent;

    private DeviceInfo(Context context) {
        // For example, "Android/13 (Maker Model) com.example.app".
        userAgent = "Android/" + Build.VERSION.RELEASE + " (" + Build.MANUFACTURER + " " + Build.MODEL + ") "
                + context.getPackageName();
    }

    /**
     * The method is synchronized so only one instance is built. Only the first caller's context is
     * read, and later contexts are ignored.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
