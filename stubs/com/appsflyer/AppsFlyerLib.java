/*
 * Stand-in for AppsFlyer's attribution library (not served by any registry): keeps the activity
 * pauses and resumes it is told of, sends nothing.
 */
package com.appsflyer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class AppsFlyerLib {

    /** "resume Name" / "pause Name" per call, Name being the activity's simple class name */
    public static final List<String> sessions = new ArrayList<String>();

    public static void onActivityResume(Activity activity) {
        sessions.add("resume " + activity.getClass().getSimpleName());
    }

    public static void onActivityPause(Activity activity) {
        sessions.add("pause " + activity.getClass().getSimpleName());
    }
}
