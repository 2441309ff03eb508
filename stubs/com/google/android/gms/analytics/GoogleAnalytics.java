/*
 * Stand-in for Google Analytics' GoogleAnalytics (not served by any registry): hands out trackers
 * that keep their hits in memory. One client id per app process, as "&cid" on every tracker.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.UUID;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final String clientId = UUID.randomUUID().toString();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker configured by an XML resource (the resource id is kept as its "&tid"). */
    public Tracker newTracker(int configResId) {
        return new Tracker(String.valueOf(configResId), clientId);
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, clientId);
    }
}
