/*
 * Reads a stored referrer and a server URL from private preferences. When both exist, it sends
 * them with the device's advertising ID as a GET request on a background thread. A 200 response
 * removes both stored values so the report is not repeated. Any other status, or a failure, leaves
 * them in place for a later call.
 */
package com.talrimex.india.refer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PingToServer {
    public static void sendToServer(final Context context) throws IOException{
        final SharedPreferences mPrefs = context.getSharedPreferences("OfflineAdwordsConversionsStore", Context.MODE_PRIVATE);
        final String referrer = mPrefs.getString("OfflineAdwordsGclid", null);
        final String serverUrl = mPrefs.getString("OfflineGclidServerLocation", null);
        Log.i("SendToServer", serverUrl + " / "+referrer);
        // Nothing is sent unless both values are stored, so once a successful send clears them,
        // later calls do nothing until they are stored again.
        if (referrer != null && serverUrl != null) {

                // The advertising ID lookup and the HTTP request both block, so they run on
                // AsyncTask's shared background executor and sendToServer returns at once.
                AsyncTask.execute(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            // make advertisement id call here
                            String adId = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
                            Log.i("SendToServer", "AdId:"+ adId);

                            //here make call to the server to update the data.
                            String pingUrl = serverUrl + "?adid="+adId+"&referrer=" + URLEncoder.encode(referrer, "UTF-8");
                            Log.i("SendToServer", "pingUrl");
                            HttpURLConnection conn = null;
                            URL url = new URL(pingUrl);
                            // Now open connection to that location.
                            conn = (HttpURLConnection)url.openConnection();
                            // Redirects are not followed, so a 3xx answer is read as its own
                            // status and does not clear the stored values.
                            conn.setInstanceFollowRedirects(false);
                            // Connect and read each wait up to one minute (60000 ms) before
                            // failing with an IOException.
                            conn.setConnectTimeout(60000);
                            conn.setReadTimeout(60000);
                            conn.setUseCaches(false);
                            int status;
                            // The finally block disconnects even when reading the status throws,
                            // and that exception still reaches the outer catch.
                            try {
                                status = conn.getResponseCode();
                            } finally {
                                conn.disconnect();
                            }
                            Log.i("CustomReferrerUtility", "Response Status Code "+status);
                            // Only an exact 200 clears the values; for example, 204 or 302 keeps
                            // them for the next call.
                            if (status == HttpURLConnection.HTTP_OK) {
                                mPrefs.edit()
                                        // Clear Adwords gclid to avoid sending it again
                                        .remove("OfflineAdwordsGclid")
                                        .remove("OfflineGclidServerLocation")
                                        .commit();
                            }
                        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                            // Network errors and unavailable or repairable Play services are only
                            // logged, and the stored values stay for a retry.
                            Log.e("CustomReferrerUtility", "Exception Handling connection: " +e.getMessage());
                        }

                    }
                });
        }
    }

}
