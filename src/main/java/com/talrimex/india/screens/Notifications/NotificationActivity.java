/*
 * Shows the stored notifications in a list and routes taps to other screens. onCreate reads the
 * notifications from DBService and either binds MyNotificationAdapter or shows a no-notifications
 * message, then sets RESULT_OK with MESSAGE "1". For each row, the adapter's getView reports
 * unread items to the server through updateNotificationReadStatus and wires three handlers. The
 * buy button starts a recharge check for the notification's amount, while the minus icon and the
 * row body each lower the cached unread count and then navigate according to the notification's
 * redirect value. The read-status callback and both click handlers all write the same cached key,
 * passed_unread_notifications.
 */
package com.talrimex.india.screens.Notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.db.DBService;
import com.talrimex.india.model.Notification;
import com.talrimex.india.model.ProductPlan;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.Payment.utils.TaskVerifyRechargeAmount;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.CachedPrefs;
import com.talrimex.india.utils.JsonTaskBase;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        APIUtils.registerActivityEvent(this,"Show All Notifications");

        try{
            Toolbar   toolbar = APIUtils.setPageTitle(this, Application.getString("title_activity_notification", R.string.title_activity_notification));
            setSupportActionBar(toolbar);

            // The toolbar's first child acts as a back button.
            View toolBar = toolbar.getChildAt(0);

            toolBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });



            ListView list = null;
            DBService myDb = DBService.getInstance(NotificationActivity.this);

            list = (ListView) findViewById(R.id.notification_list_id);
            // The list is fetched from the database for each check and again for the adapter; a
            // null or empty result hides the list and shows the localized message instead.
            if ( myDb.getNotificationList()!=null && myDb.getNotificationList().size()>0){
                ArrayList<Notification> notifications = (ArrayList<Notification>)myDb.getNotificationList();
                list.setAdapter(new MyNotificationAdapter(this,notifications));
            }else{
                TextView textNotif = (TextView) findViewById(R.id.no_notification_text);

                textNotif.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
                textNotif.setText(Application.getString("notification_text", R.string.notification_text));
            }

            // Reached only if nothing above threw, and set whether or not any notifications exist.
            Intent intent = new  Intent();
            intent.putExtra("MESSAGE","1");
            setResult(RESULT_OK, intent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Passes no items to its superclass, so getCount is overridden to return the size of data, or
     * 0 when data is null.
     */
    class MyNotificationAdapter extends ArrayAdapter {
        ArrayList<Notification> data = null;
        Context mContext;

        public MyNotificationAdapter(Context mContext, ArrayList<Notification> data) {
            super(mContext, R.layout.row_notification_list_layout);
            this.data = data;
            this.mContext=mContext;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a fresh row on every call with the application context, ignoring
            // convertView.
            View notifView = View.inflate(getApplicationContext(),R.layout.row_notification_list_layout,null);
            final Notification notification;
            try{
                LinearLayout ll = (LinearLayout)notifView.findViewById(R.id.notifications);
                TextView title = (TextView) notifView.findViewById(R.id.notif_text_title);
                TextView textSubtitle = (TextView) notifView.findViewById(R.id.notif_text_subtext);
                final  ImageView minus = (ImageView) notifView.findViewById(R.id.notif_id);
                final LinearLayout notif = (LinearLayout)notifView.findViewById(R.id.notif_lay_id);



                notification= data.get(position);


                // Only a status of "read" (any case) gets the grey border. Any other status,
                // including null, sends a read update each time the row is drawn, and the local
                // status stays as it was loaded, so redrawing the row sends the update again.
                if("read".equalsIgnoreCase(notification.getStatus())) {
                    ll.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_border_grey_panel));
                }else {
                    updateNotificationReadStatus(notification.getId());
                }


                // English text is shown only when appLanguage equals "en" ignoring case; any other
                // value, including null, uses the Hindi getters.
                if("en".equalsIgnoreCase(Application.appLanguage)) {
                    title.setText(notification.getTitle());
                    textSubtitle.setText(notification.getText());
                }else{
                    title.setText(notification.getTitleHindi());
                    textSubtitle.setText(notification.getTextHindi());
                }

                Typeface type=Typeface.createFromAsset(getAssets(), "fonts/TelenorFont/Telenor-Bold_1.otf");
                title.setTypeface(type);
                Button buy = (Button)notifView.findViewById(R.id.notif_btn_buy_id);
                // A "normal" notification hides the buy button with INVISIBLE, so the button still
                // takes up space, and its click listener is still attached.
                if("normal".equalsIgnoreCase(data.get(position).getType())){
                    buy.setVisibility(View.INVISIBLE);
                }

                buy.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        goToPaymentOptions(notification.getAmount());
                    }
                });
                // Copied into finals so the two click handlers below can use them.
                final String redirect = notification.getRedirect();
                final String plancategoryno=notification.getPlan_category();
                final String plancategoryname=notification.getCategory_name();

                minus.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Lowers the cached unread count by one but never below zero: "3" becomes
                        // "2", and "0" stays "0".
                        int unreadNotifications = Integer.valueOf(CachedPrefs.getCachedValue(getApplicationContext(), "passed_unread_notifications","0"));
                        if(unreadNotifications>0)unreadNotifications--;
                        CachedPrefs.putCachedValue(getApplicationContext(), "passed_unread_notifications",String.valueOf(unreadNotifications));

                        // Redirect values are matched ignoring case; a value other than these four
                        // leaves the screen where it is.
                        if (redirect.equalsIgnoreCase("latestoffer"))

                        {
                            APIUtils.redirectToDeepLink(NotificationActivity.this,"XCLSVOFFERS",false,null);
                        }else if(redirect.equalsIgnoreCase("Home"))
                        {
                            Intent i = new Intent(NotificationActivity.this, HomeActivity.class);
                            startActivity(i);
                        }else if(redirect.equalsIgnoreCase("viewplan"))
                        {
                            APIUtils.redirectToDeepLink(NotificationActivity.this,"PROMOCODE",false,null);
                        } else if(redirect.equalsIgnoreCase("plancategory")){
                            // Looks for the notification's category name among the plan tabs built
                            // from the stored product-plan response for the user's circle and
                            // number.
                            boolean isShownPlanCategory = false;
                            SharedPreferences pref_user = getSharedPreferences("user", Context.MODE_PRIVATE);
                            String msisdn = pref_user.getString("msidn", "");
                            String circleId = pref_user.getString("circle_id" , "");
                            ArrayList<String> list=new ArrayList<>();
                            Map<String, ArrayList<ProductPlan>> tabList = APIUtils.getPlansMap(DBService.getInstance(getApplicationContext()).getProductPlanResponse(null,circleId,msisdn).getProductPlans());
                            // The tab names are copied into a list so they can be walked by index.
                            Set<String> set =tabList.keySet();
                            Iterator<String> iter = set.iterator();
                            list.clear();
                            if(iter!=null)
                            {
                                while(iter.hasNext())
                                {
                                    list.add(iter.next());
                                }
                                for(int i=0;i<list.size();i++)
                                {
                                    // The name match ignores case, and the loop stops at the first
                                    // match. Navigation happens only if the matched tab has plans.
                                    if(list.get(i).equalsIgnoreCase(plancategoryname))
                                    {
                                        if(tabList.get(list.get(i)).size()>0)
                                        {
                                            isShownPlanCategory=true;
                                            // When the "Special Offers" tab has plans, category_No
                                            // is passed unchanged. Otherwise it is parsed and
                                            // lowered by one, never below zero: "3" is sent as
                                            // "2", and "0" stays "0".
                                            if(tabList.get("Special Offers").size()>0)
                                            {
                                                Intent intent = new Intent(NotificationActivity.this,ProductPlansActivity.class);
                                                intent.putExtra("category_No", plancategoryno);
                                                startActivity(intent);
                                            }
                                            else {
                                                int myInt = Integer.parseInt(plancategoryno.trim());
                                                Intent intent = new Intent(NotificationActivity.this, ProductPlansActivity.class);
                                                if (myInt > 0) myInt--;
                                                intent.putExtra("category_No", String.valueOf(myInt));
                                                startActivity(intent);
                                            }
                                        }
                                        break;
                                    }

                                }
                            }
                            // When no tab matched, or the matched tab was empty, the plans screen
                            // opens with the int extra "extra" set to 3.
                            if(isShownPlanCategory==false)
                            {
                                Intent i = new Intent(NotificationActivity.this,ProductPlansActivity.class);
                                i.putExtra("extra" , 3);
                                startActivity(i);
                            }
                        }
                    }
                });

                // Does the same decrement and the same first three redirects as the minus icon.
                // For plancategory, however, it opens the plans screen with category_No unchanged
                // and skips the tab lookup.
                notif.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int unreadNotifications = Integer.valueOf(CachedPrefs.getCachedValue(getApplicationContext(), "passed_unread_notifications","0"));
                        if(unreadNotifications>0)unreadNotifications--;
                        CachedPrefs.putCachedValue(getApplicationContext(), "passed_unread_notifications",String.valueOf(unreadNotifications));





                        if (redirect.equalsIgnoreCase("latestoffer"))

                        {
                            APIUtils.redirectToDeepLink(NotificationActivity.this,"XCLSVOFFERS",false,null);
                        }else if(redirect.equalsIgnoreCase("Home"))
                        {
                            Intent i = new Intent(NotificationActivity.this, HomeActivity.class);
                            startActivity(i);
                        }else if(redirect.equalsIgnoreCase("viewplan"))
                        {
                            APIUtils.redirectToDeepLink(NotificationActivity.this,"PROMOCODE",false,null);
                        } else if(redirect.equalsIgnoreCase("plancategory")){
                            Intent i = new Intent(NotificationActivity.this,ProductPlansActivity.class);

                            i.putExtra("category_No", plancategoryno);
                            startActivity(i);
                        }
                    }
                });
            }catch(Exception e){
                e.printStackTrace();
            }

            return notifView;
        }


        @Override
        public int getCount() {
            return data != null ? data.size() : 0 ;
        }

        /**
         * Tracking runs in its own try block, so a tracking failure does not stop the recharge
         * request. The amount becomes text through String.valueOf, so 49 is sent as "49.0".
         */
        private void goToPaymentOptions(double amount)
        {

            try {
                Util.trackProductEvent(NotificationActivity.this, "Notification Screen", "Click on Buy Button", "Recharge Initiated ");
                Util.logViewItem(NotificationActivity.this,"Recharge Initiated");
            } catch (Exception e) {
                e.printStackTrace();
            }



            try {
                String offeredPrice = String.valueOf(amount);
                SharedPreferences pref_user = getSharedPreferences("user", Context.MODE_PRIVATE);
                String mobNo = pref_user.getString("msidn", "");

                // A blank or missing stored number makes the method do nothing, and no message is
                // shown.
                if (mobNo != null && mobNo.trim().length() > 0) {

                    // Starts from the common parameters, drops customer_id and session_token, then
                    // adds the number as both msidn and selected_mobile_no, the amount and the
                    // page key for the recharge check.
                    HashMap<String, String> extraParam = APIUtils.getCommonParam(pref_user);
                    extraParam.remove("customer_id");
                    extraParam.remove("session_token");
                    extraParam.put("msidn", mobNo);
                    extraParam.put("recharge_amount", offeredPrice);
                    extraParam.put("selected_mobile_no", mobNo);
                    extraParam.put("page_key", "notification");
                    new TaskVerifyRechargeAmount(NotificationActivity.this, pref_user, extraParam).execute("https://www.operator.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, extraParam);
                }
            }catch(Exception e1){
                e1.printStackTrace();
            }
        }

        /**
         * Sends the notification id along with the common parameters. On completion, a positive
         * cached unread count is reset to zero and not lowered by one, so "5" becomes "0". The
         * returned JSON is not inspected.
         */
        private void updateNotificationReadStatus(String id){

            try{
                SharedPreferences pref_user = getSharedPreferences("user", Context.MODE_PRIVATE);
                HashMap<String, String> extraParams = APIUtils.getCommonParam(pref_user);
                extraParams.put("notification_id", id);


                new JsonTaskBase(){
                    @Override
                    protected void onTaskComplete(JSONObject result) {
                        int unreadNotifications = Integer.valueOf(CachedPrefs.getCachedValue(getApplicationContext(), "passed_unread_notifications","0"));
                        if(unreadNotifications>0)unreadNotifications=0;
                        CachedPrefs.putCachedValue(getApplicationContext(), "passed_unread_notifications",String.valueOf(unreadNotifications));
                    }
                }.execute("https://www.operator.example/apiv7/otherservices/updatenotificationreadstatus",2,extraParams);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is reported to AppsFlyerLib.
        AppsFlyerLib.onActivityPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both onStart and onResume report a resume, so a normal start reports it twice.
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        AppsFlyerLib.onActivityResume(this);
    }

}
