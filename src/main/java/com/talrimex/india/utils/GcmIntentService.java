/*
 * IntentService that handles GCM intents passed on by a wakeful broadcast receiver and turns
 * regular messages into system notifications. Each message's "randomNum" extra is compared with
 * the static last-seen value to bump a cached unread counter only once per distinct number. The
 * message is then rendered from English or Hindi extras depending on Application.appLanguage. Both
 * renderers also trigger a refresh of the server notification list into the local database. Both
 * renderers parse the last-seen "randomNum" as an int and use it as both the pending-intent
 * request code and the notification id. Distinct numbers therefore give separate notifications,
 * while a repeated number replaces the earlier one.
 */
package com.talrimex.india.utils;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.Notification;
import com.talrimex.india.model.ProductPlan;
import com.talrimex.india.screens.Home.ExclusiveActivity;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.Notifications.NotificationActivity;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    SharedPreferences lSharedPreferences;
    private NotificationManager mNotificationManager;
    /**
     * Static, so it persists across intents for as long as the process lives. It starts empty, so
     * the first message always counts as new.
     */
    static String oldRandom="";
    /**
     * Read once per service instance. It picks the small-icon variant in both renderers.
     */
    int currentapiVersion = Build.VERSION.SDK_INT;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            // Only regular GCM messages are handled; errors and deletions are ignored.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                try {

                    // A null "randomNum" makes equals throw; the catch then skips both the counter
                    // update and the notification.
                    String newRandom=extras.getString("randomNum");
                    if(!newRandom.equals(oldRandom)){
                        oldRandom=newRandom;
                        // The counter is stored as a string, so "3" becomes 4 and is written back
                        // as "4". A non-numeric stored value throws, which also skips the
                        // notification.
                        String notificationsRead=CachedPrefs.getCachedValue(getApplicationContext(),"passed_unread_notifications","0");
                        int no=Integer.valueOf(notificationsRead)+1;
                        CachedPrefs.putCachedValue(getApplicationContext(),"passed_unread_notifications",String.valueOf(no));

                    }
// Any language other than "en" uses the "_hindi" variants of message, title and terms. Image,
// redirect and category extras are shared by both languages.
if(Application.appLanguage.equals("en")){
                    sendNotification(extras.getString("message"),extras.getString("image_url"),extras.getString("title"),extras.getString("redirect"),extras.getString("term_cond"), extras.getString("plan_category"),extras.getString("category_name"));
}else {
    sendNotificationHindi(extras.getString("message_hindi"),extras.getString("image_url"),extras.getString("title_hindi"),extras.getString("redirect"),extras.getString("term_cond_hindi"), extras.getString("plan_category"),extras.getString("category_name"));
}
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }




    /**
     * Builds and posts one notification. The style, the tap target chosen by redirect, and the id
     * come from oldRandom, which onHandleIntent has already set to this message's "randomNum". Any
     * exception, such as a null redirect or a non-numeric oldRandom, is printed and no
     * notification is posted.
     */
    private void sendNotification(String msg,String imageUrl,String title,String redirect,String  termnCondition, String plancategory,String categoryname) {
        try {


            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
            // A null or empty title falls back to the app name. The same rule is repeated for the
            // builder's content title below.
            if(title!=null && !title.equals("")) {
                s = s.setBigContentTitle(title);
            }
            else {
                s = s.setBigContentTitle(getResources().getString(R.string.app_name));
            }

            s = s.setSummaryText(msg);

            Intent intent = null;
            // The launcher icon is decoded once and used as the large icon on every API level.
            Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.ic_launcher);



            // The image is downloaded synchronously on the IntentService worker thread. If the
            // download fails, myBitmap stays null and that null is still passed to bigPicture.
            if(imageUrl!=null&&!imageUrl.equalsIgnoreCase("")){
                Bitmap myBitmap = null;
                java.net.URL url;
                url=null;
                try {
                    url = new java.net.URL(imageUrl);
                    InputStream in = (InputStream)url.getContent();
                    try {
                        myBitmap=BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
                s.bigPicture(myBitmap);
            }

            // Runs before the redirect is resolved, whatever the redirect value is, so every
            // received message also refreshes the stored notification list.
            callforNotificationList();

                // The "extra" value tells each target screen where it was opened from: 1 latest
                // offers, 2 home, 3 plans, 4 notification list. Any unrecognised redirect falls
                // through to the notification list.
                if(redirect.equals("latestoffer"))
                {
                    intent = new Intent(this, ExclusiveActivity.class);
                    intent.putExtra("extra", 1);
                }else if(redirect.equals("home"))
                {
                    intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("extra", 2);
                }else if(redirect.equals("viewplan"))
                {
                    intent = new Intent(this, ProductPlansActivity.class);
                    intent.putExtra("extra", 3);
                }
                else if(redirect.equalsIgnoreCase("plancategory")){
                    lSharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                    String msisdn = lSharedPreferences.getString("msidn", "");
                    String circleId = lSharedPreferences.getString("circle_id", "");
                    ArrayList<String> categoryNamesArrayList = new ArrayList<>();

                    Map<String, ArrayList<ProductPlan>> stringArrayListMap = APIUtils.getPlansMap(DBService.getInstance(getApplicationContext())
                            .getProductPlanResponse(null, circleId, msisdn).getProductPlans());
                    Iterator<String> categoryNameIterator = stringArrayListMap.keySet().iterator();
                    categoryNamesArrayList.clear();
                    boolean flag=false;
                    if(categoryNameIterator!=null){
                        while (categoryNameIterator.hasNext()){
                            String category =categoryNameIterator.next();
                            categoryNamesArrayList.add(category);
                        }
                        for(int i=0;i<categoryNamesArrayList.size();i++){
                            String categor=categoryNamesArrayList.get(i);
                            if( categor.equalsIgnoreCase(categoryname)&&stringArrayListMap.get(categor).size()>0){
                                flag=true;
                                // With a non-empty "Special Offers" group, plan_category is passed
                                // as-is. Without one, it is shifted down by one, so "3" becomes
                                // "2" while "0" stays "0". A non-numeric plan_category throws here
                                // and no notification is posted.
                                if(stringArrayListMap.get("Special Offers").size()>0){
                                    intent = new Intent(this, ProductPlansActivity.class);
                                    intent.putExtra("extra", 3);
                                    intent.putExtra("category_No",plancategory);
                                }else {
                                    int category_one=Integer.parseInt(plancategory.trim());
                                    intent = new Intent(this, ProductPlansActivity.class);
                                    intent.putExtra("extra", 3);
                                    if(category_one>0) {
                                        intent.putExtra("category_No", String.valueOf(category_one - 1));
                                    }else {
                                        intent.putExtra("category_No",plancategory);
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // When no category matches, the plans screen opens with no category_No extra.
                    if(flag==false){
                        intent = new Intent(this, ProductPlansActivity.class);
                        intent.putExtra("extra", 3);
                    }


                }
                else
                {
                    intent = new Intent(this, NotificationActivity.class);
                    intent.putExtra("extra", 4);
                }




            // FLAG_ONE_SHOT lets this pending intent fire only once. Keying the request code on
            // the random number keeps each message's tap target separate.
            PendingIntent pIntent = PendingIntent.getActivity(this, Integer.parseInt(oldRandom.trim()),
                    intent, PendingIntent.FLAG_ONE_SHOT);

            NotificationManager mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);



            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            if(title!=null && !title.equals("")) {
                builder = builder.setContentTitle(title);
            }
            else {
                builder = builder.setContentTitle(getResources().getString(R.string.app_name));
            }

            // On API 21 and below, the launcher icon doubles as the small icon; newer versions use
            // the newgcm mipmap instead.
            if(currentapiVersion<=Build.VERSION_CODES.LOLLIPOP){
                builder=builder.setLargeIcon(bm);
                builder = builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            else {

                builder=builder.setLargeIcon(bm);
                builder=builder.setSmallIcon(R.mipmap.newgcm);
            }

            builder = builder.setContentIntent(pIntent);


            // With an image URL, the big-picture style carries the title and message. Without one,
            // big-text style shows the full message with the terms and conditions as summary.
            if (imageUrl != null && !imageUrl.equals("")) {
                builder.setStyle(s).build();

            } else {
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg).setSummaryText(termnCondition));
            }

            builder.setContentText(msg);
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setAutoCancel(true);

            // This is the same number used as the request code, so a resent message with the same
            // randomNum replaces its earlier notification.
            int iNotificationId = Integer.parseInt(oldRandom.trim());
            mNotificationManager.notify(iNotificationId, builder.build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Mirrors sendNotification step for step and is fed the Hindi extras. A change to the redirect
     * mapping, the category shift or the id scheme must be made in both methods to keep the
     * languages consistent.
     */
    private void sendNotificationHindi(String msg,String imageUrl,String title,String redirect,String  termnCondition, String plancategory,String categoryname) {
        try {


            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
            if(title!=null && !title.equals("")) {
                s = s.setBigContentTitle(title);
            }
            else {
                s = s.setBigContentTitle(getResources().getString(R.string.app_name));
            }

            s = s.setSummaryText(msg);

            Intent intent = null;
            Bitmap bm = BitmapFactory.decodeResource(this.getResources(),
                    R.mipmap.ic_launcher);



            if(imageUrl!=null&&!imageUrl.equalsIgnoreCase("")){
                Bitmap myBitmap = null;
                java.net.URL url;
                url=null;
                try {
                    url = new java.net.URL(imageUrl);
                    InputStream in = (InputStream)url.getContent();
                    try {
                        myBitmap=BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
                s.bigPicture(myBitmap);
            }

            callforNotificationList();

            if(redirect.equals("latestoffer"))
            {
                intent = new Intent(this, ExclusiveActivity.class);
                intent.putExtra("extra", 1);
            }else if(redirect.equals("home"))
            {
                intent = new Intent(this, HomeActivity.class);
                intent.putExtra("extra", 2);
            }else if(redirect.equals("viewplan"))
            {
                intent = new Intent(this, ProductPlansActivity.class);
                intent.putExtra("extra", 3);
            }
            else if(redirect.equalsIgnoreCase("plancategory")){
                lSharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                String msisdn = lSharedPreferences.getString("msidn", "");
                String circleId = lSharedPreferences.getString("circle_id", "");
                ArrayList<String> categoryNamesArrayList = new ArrayList<>();

                Map<String, ArrayList<ProductPlan>> stringArrayListMap = APIUtils.getPlansMap(DBService.getInstance(getApplicationContext())
                        .getProductPlanResponse(null, circleId, msisdn).getProductPlans());
                Iterator<String> categoryNameIterator = stringArrayListMap.keySet().iterator();
                categoryNamesArrayList.clear();
                boolean flag=false;
                if(categoryNameIterator!=null){
                    while (categoryNameIterator.hasNext()){
                        String category =categoryNameIterator.next();
                        categoryNamesArrayList.add(category);
                    }
                    for(int i=0;i<categoryNamesArrayList.size();i++){
                        String categor=categoryNamesArrayList.get(i);
                        if( categor.equalsIgnoreCase(categoryname)&&stringArrayListMap.get(categor).size()>0){
                            flag=true;
                            if(stringArrayListMap.get("Special Offers").size()>0){
                                intent = new Intent(this, ProductPlansActivity.class);
                                intent.putExtra("extra", 3);
                                intent.putExtra("category_No",plancategory);
                            }else {
                                // Same shift as the English path: with no "Special Offers" plans,
                                // "3" becomes "2" and "0" stays "0".
                                int category_one=Integer.parseInt(plancategory.trim());
                                intent = new Intent(this, ProductPlansActivity.class);
                                intent.putExtra("extra", 3);
                                if(category_one>0) {
                                    intent.putExtra("category_No", String.valueOf(category_one - 1));
                                }else {
                                    intent.putExtra("category_No",plancategory);
                                }
                            }
                            break;
                        }
                    }
                }
                if(flag==false){
                    intent = new Intent(this, ProductPlansActivity.class);
                    intent.putExtra("extra", 3);
                }


            }
            else
            {
                intent = new Intent(this, NotificationActivity.class);
                intent.putExtra("extra", 4);
            }




            // The request code and notification id come from oldRandom, exactly as in the English
            // renderer.
            PendingIntent pIntent = PendingIntent.getActivity(this, Integer.parseInt(oldRandom.trim()),
                    intent, PendingIntent.FLAG_ONE_SHOT);

            NotificationManager mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);



            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            if(title!=null && !title.equals("")) {
                builder = builder.setContentTitle(title);
            }
            else {
                builder = builder.setContentTitle(getResources().getString(R.string.app_name));
            }

            if(currentapiVersion<=Build.VERSION_CODES.LOLLIPOP){
                builder=builder.setLargeIcon(bm);
                builder = builder.setSmallIcon(R.mipmap.ic_launcher);
            }
            else {

                builder=builder.setLargeIcon(bm);
                builder=builder.setSmallIcon(R.mipmap.newgcm);
            }

            builder = builder.setContentIntent(pIntent);


            if (imageUrl != null && !imageUrl.equals("")) {
                builder.setStyle(s).build();

            } else {
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg).setSummaryText(termnCondition));
            }

            builder.setContentText(msg);
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setAutoCancel(true);

            int iNotificationId = Integer.parseInt(oldRandom.trim());
            mNotificationManager.notify(iNotificationId, builder.build());


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the common request parameters from the "user" preferences to the notification-list
     * endpoint through JsonTaskBase. On a "true" status, the "result" object is parsed into
     * notifications and written with updateNotification; otherwise the server's message is shown
     * as a toast. Exceptions thrown while setting up the request are printed and swallowed.
     */
    public void callforNotificationList() {
        try {
            SharedPreferences lSharedPreferences = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
            // Declared final so the anonymous callback below can use the same database handle and
            // parameter map.
            final DBService dbService = DBService.getInstance(getApplicationContext());
            final HashMap hashMap = APIUtils.getCommonParam(lSharedPreferences);

            JsonTaskBase jsonTaskBase = new JsonTaskBase() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    Log.i("NotificationList", "NotificationList Parameter: " + new JSONObject(hashMap).toString());
                }

                @Override
                protected void onTaskComplete(JSONObject result) {
                    // optString returns an empty string for a missing "status", which falls into
                    // the toast branch.
                    String response = result.toString();
                    String msg = result.optString("message");

                    String status = result.optString("status");
                    if ("true".equalsIgnoreCase(status)) {
                        JSONObject jobRes = result.optJSONObject("result");
                        ArrayList<Notification> notifications = APIUtils.getNotificationList(jobRes);
                        dbService.updateNotification(notifications);
                    }
                    else{
                        // Uses the service's base context for the toast because the callback has
                        // no activity to attach it to.
                        Toast.makeText(GcmIntentService.this.getBaseContext(),msg,Toast.LENGTH_SHORT).show();
                    }
                }
            };

            jsonTaskBase.execute("https://www.acmemobile.example/apiv7/otherservices/getnotificationslist", 2, hashMap);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
