/*
 * Receives a broadcast carrying a "referrer" string extra, URL-decodes it, splits it into
 * key=value pairs and saves two of them to shared preferences. A gclid value goes into
 * "OfflineAdwordsConversionsStore" together with the serverUrl meta-data of this receiver's
 * manifest entry, where OfflineConversionSender later reads both. An rmasrc value is trimmed and
 * saved as REFERRAL_CODE in the private "user" store.
 */
package com.talrimex.india.refer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CustomInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            //capture the referrer query
            String referrer = null;
			String encodedData = intent.getStringExtra("referrer");
			if(encodedData != null) {
				referrer = encodedData;
				try {
					// Decoding first turns %26 and %3D into & and =, so an encoded extra such as
					// gclid%3Dabc%26rmasrc%3DX becomes the two pairs gclid=abc and rmasrc=X; a "+"
					// also becomes a space.
					referrer = URLDecoder.decode(referrer, "UTF-8");
				} catch (IllegalArgumentException e) {
					// A stray "%" leaves the extra to be split as it came.
					e.printStackTrace();
				}
			}

            //if query is available
            if (referrer != null) {
                String[] referrers = referrer.split("&");
                for (String referrerValue : referrers) {
                    // Splitting on every "=" means a value that itself holds "=" is cut:
                    // "gclid=a=b" gives ["gclid","a","b"] and only "a" is saved.
                    String[] referrerKeyValue = referrerValue.split("=");
                    // String.split drops trailing empty strings, so "gclid=" yields one element
                    // and is skipped, like a bare token with no "=".
                    if (referrerKeyValue.length < 2) {
                        continue;
                    }
                    if (referrerKeyValue[0].equalsIgnoreCase("gclid")) {
                        //get the SharedPreferences
                        SharedPreferences mPrefs = context.getSharedPreferences("OfflineAdwordsConversionsStore", 0);
                        SharedPreferences.Editor prefsEditor = mPrefs.edit();
                        prefsEditor.putString("OfflineAdwordsGclid", referrerKeyValue[1]);
                        // This is null when the meta-data key is absent; passing null to putString
                        // then removes any earlier stored location.
                        String serverUrl = getMetaDataValue(context, "serverUrl");
                        prefsEditor.putString("OfflineGclidServerLocation", serverUrl);
                        // commit writes synchronously, while the referral code below uses the
                        // asynchronous apply.
                        prefsEditor.commit();
                    }else if(referrerKeyValue[0].equalsIgnoreCase("rmasrc")){
                        String refCode = referrerKeyValue[1]; //put in sharedpref
                        if (refCode!=null && !refCode.trim().isEmpty()) {
                            SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("REFERRAL_CODE", refCode.trim());
                            editor.apply();
                        }
                    }


                }
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A utility method to fetch a metadata value.
     */
    protected String getMetaDataValue(Context context, String key) {
        String value;
        
        try {
            PackageManager packageManager = context.getPackageManager();
            ComponentName aReceiver = new ComponentName(context, CustomInstallReceiver.class);
            ActivityInfo receiverInfo = packageManager.getReceiverInfo(aReceiver, PackageManager.GET_META_DATA);
            Bundle aBundle = receiverInfo.metaData;
            value = aBundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            value = null;
        }
        
        return value;
    }

}
