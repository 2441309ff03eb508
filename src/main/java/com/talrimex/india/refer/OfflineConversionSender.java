/*
 * Sends the gclid saved by CustomInstallReceiver to the saved server URL as a GET request, along
 * with the device advertising id. Both stored values are removed after an HTTP 200, so the ping is
 * made once. On any other status or on an exception they stay stored, so a later call tries again.
 * The ad-id lookup and the request run through AsyncTask.execute, off the calling thread.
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

public class OfflineConversionSender {

    public static void sendConversionToServer(final Context context) throws IOException {

        //Retrieve the saved gclid and server information
        final SharedPreferences mPrefs = context.getSharedPreferences("OfflineAdwordsConversionsStore", 0);
        final String referrer = mPrefs.getString("OfflineAdwordsGclid", null);
        final String serverUrl = mPrefs.getString("OfflineGclidServerLocation", null);

        Log.i("SendToServer", serverUrl +" / "+ referrer);

        // Send to server if a referrer & server url is available
        if (referrer != null && serverUrl != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    String adId = null;
                    try {
                        adId = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
                        Log.i("SendToServer","AdId:"+adId);
                        // String.valueOf turns a null ad id into the text "null" instead of
                        // failing. Both values are URL-encoded, so a referrer "a b&c" is sent as
                        // referrer=a+b%26c.
                        String pingUrl = serverUrl + "?adid=" + URLEncoder.encode(String.valueOf(adId), "UTF-8")
                                + "&" + "referrer=" + URLEncoder.encode(referrer, "UTF-8");
                        Log.i("SendToServer","pingUrl");
                        HttpURLConnection connection = (HttpURLConnection) new URL(pingUrl).openConnection();
                        // Because redirects are not followed, a 3xx answer is seen as its own
                        // status, which is not 200, so the values are kept.
                        connection.setInstanceFollowRedirects(false);
                        connection.setConnectTimeout(60000);
                        connection.setReadTimeout(60000);
                        connection.setUseCaches(false);

                        int responseCode;
                        // The finally releases the connection even when getResponseCode throws;
                        // that exception still reaches the outer catch.
                        try {
                            responseCode = connection.getResponseCode();
                        } finally {
                            connection.disconnect();
                        }
                        Log.i("CustomReferrerUtility", "Response Status Code " + responseCode);

                        if (responseCode == 200) {
                            //if successfully sent the data to the server, delete the saved values
                            mPrefs.edit().remove("OfflineAdwordsGclid").remove("OfflineGclidServerLocation").commit();
                        }
                    } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                        // Only logged; the stored gclid and URL are left for the next attempt.
                        Log.e("CustomReferrerUtility", "Exception Handling connection: " + e.getMessage());
                    }
                }
            });
        }
    }



}
