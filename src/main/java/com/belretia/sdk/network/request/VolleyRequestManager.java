/*
 * Builds one process-wide Volley queue on first use, backed by a disk cache and HttpURLConnection.
 * Callers add requests to it and cancel them by tag.
 */
package com.belretia.sdk.network.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The one Volley queue the SDK's requests go through, over HttpURLConnection.
 */
public final class VolleyRequestManager {

    private static VolleyRequestManager instance;
    private final RequestQueue queue;

    private VolleyRequestManager(Context context) {
        // The cache lives in a "volley" folder under the app's cache directory.
        queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        // Starting the queue launches its dispatcher threads; without this, added requests would
        // never run.
        queue.start();
    }

    public static synchronized VolleyRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequestManager(context);
        }
        return instance;
    }

    public void addRequest(Request<?> request) {
        queue.add(request);
    }

    public void cancelAll(Object tag) {
        // Cancels every queued or running request whose tag equals the given object.
        queue.cancelAll(tag);
    }
}
