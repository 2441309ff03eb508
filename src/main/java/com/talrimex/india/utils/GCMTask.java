/*
 * Registers the device with GCM on a background thread using the configured sender id. When an id
 * comes back, it is saved to the "user" shared preferences under "gcm_updated" on the main thread.
 */
package com.talrimex.india.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talrimex.india.constant.Constants;

import java.io.IOException;

public class GCMTask extends AsyncTask<String, Void, String> implements Constants {

    private GoogleCloudMessaging gcm;
    private String gcm_id;
    private Context context;

    public GCMTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... arg0) {
        try {
            // The GCM instance is fetched lazily and kept in the field.
            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(context);
            }
            gcm_id = gcm.register("YOUR_GCM_SENDER_ID");
        } catch (IOException ex) {
            // On an IOException, gcm_id is never assigned, so the task returns null.
            Log.e("Splash Screen", "GCM registration failed", ex);
        }
        return gcm_id;
    }

    @Override
    protected void onPostExecute(String gcm_id) {
        super.onPostExecute(gcm_id);
        SharedPreferences lSharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = lSharedPreferences.edit();
        // A null result is not written, so an id saved by an earlier run stays in place.
        if (gcm_id != null) {
            editor.putString("gcm_updated", gcm_id);
            editor.commit();
        }
        // Only whether an id arrived is logged, not its value.
        Log.i("Splash Screen", "GCM Id :::::::::::::::::::: " + (gcm_id != null ? "received" : "missing"));
    }
}
