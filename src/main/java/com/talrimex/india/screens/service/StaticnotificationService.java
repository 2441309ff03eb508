/*
 * Started service that shows a single "121 Special Offers" notification, which opens the product
 * plans screen, at creation time. It does this only when the "isBrowse" entry in the "user" shared
 * preferences reads "Yes". Right after posting, it resets that entry to "no", so the offer appears
 * once per time something else sets the flag back.
 */
package com.talrimex.india.screens.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.talrimex.india.R;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;

public class StaticnotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        String isBrowse=sharedPreferences.getString("isBrowse",null);
        // The match ignores case, so "yes" or "YES" also triggers it. A missing key (null) skips
        // the notification and leaves the preferences untouched.
        if (isBrowse!=null&&isBrowse.equalsIgnoreCase("Yes")){
            String msg = "121 Special Offers";
            Intent intent=new Intent(this,ProductPlansActivity.class);
            showNotification(intent,msg);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putString("isBrowse","no");
            // commit writes synchronously, so the flag is already "no" if the service is created
            // again right away.
            editor.commit();
        }
    }

    public void showNotification(Intent intent, String msg) {

        try {
            PendingIntent pIntent = null;
            int	color = getResources().getColor(R.color.app_blue);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.newgcm)  // icon
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND) // default vibrate,sound,led
                    .setContentTitle("Acme Mobile").setContentText(msg)
                    .setColor(color)
                    .setAutoCancel(true); // and cancel when clicked
            // The fixed request code 1 with FLAG_UPDATE_CURRENT reuses one pending intent and
            // overwrites its extras on each call.
            pIntent = PendingIntent.getActivity(this, 1,intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            builder.setContentIntent(pIntent);
            // The fixed id 1 means a new post replaces any earlier notification from this method
            // instead of stacking.
            notificationManager.notify(1, builder.build());
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
