/*
 * Types a number into the home screen's quick-recharge field and taps buy, then reads the alarm
 * the app has scheduled from the shadow AlarmManager. The test checks that this alarm targets
 * StaticnotificationService and starts the service by hand with the alarm's intent, because
 * Robolectric only records alarms and never fires them. Notification id 1 must carry the offers
 * text and open ProductPlansActivity. A second start with the same intent must post nothing. Every
 * test runs against the stub operator server, which start() brings up and stop() shuts down.
 */
package com.talrimex.india.screens.service;

import static com.talrimex.india.TestSupport.fragment;
import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.operator.OperatorServer;

/** The reminder: browsing plans sets an alarm whose service posts the offers notification once. */
@RunWith(RobolectricTestRunner.class)
public class StaticnotificationServiceTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    @Test
    public void browsingPlansLeadsToTheOffersReminder() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fragment and its view may not exist right after setup, so the test polls for both
        // before reading the view.
        waitUntil(() -> fragment(home, "loginFragment") != null && fragment(home, "loginFragment").getView() != null);
        View login = fragment(home, "loginFragment").getView();
        ((EditText) login.findViewById(R.id.quick_recharge_no_enter_id)).setText("9000000001");
        login.findViewById(R.id.quick_recharge_btn_sp_buy).performClick();

        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped through its shadow to the Intent it would
        // deliver; if no alarm was scheduled, getNextScheduledAlarm gives null and this line
        // throws.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(StaticnotificationService.class.getName(), alarm.getComponent().getClassName());
        // Only onCreate runs here, with no start command, so the test expects the service to post
        // its notification during creation.
        Robolectric.buildService(StaticnotificationService.class, alarm).create();

        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getNotification(1);
        assertEquals("121 Special Offers", shadowOf(reminder).getContentText());
        assertEquals(ProductPlansActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // once: the next alarm finds the browse flag cleared
        manager.cancelAll();
        // cancelAll has already removed id 1, so a null below means this second run posted
        // nothing, not that the first notification was still there.
        Robolectric.buildService(StaticnotificationService.class, alarm).create();
        assertNull(shadowOf(manager).getNotification(1));
    }
}
