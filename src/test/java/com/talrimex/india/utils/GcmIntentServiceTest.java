/*
 * Both tests log in, then wait until the database holds a plan response for "1" and the number
 * before any push is handled. The first test sends a GCM RECEIVE broadcast and idles the main
 * looper so the receiver runs. It then takes the service intent the receiver started and runs
 * onHandleIntent itself. After that it checks the posted notification's target, the unread
 * counter, the wake lock and the refreshed notification list. The second test sends the push
 * straight to the service to check that the category name is matched without regard to letter
 * case.
 */
package com.talrimex.india.utils;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talrimex.india.TestSupport;
import com.talrimex.india.db.DBService;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import stub.operator.OperatorServer;
import stub.operator.OtherEndpoints;

/** A push message: the GCM receiver hands it to the service, which posts it and refreshes the list. */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    @Test
    public void aPushPostsANotificationThatOpensItsRedirectAndRefreshesTheList() throws Exception {
        TestSupport.login("9000000001");
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> DBService.getInstance(app).getProductPlanResponse(null, "1", "9000000001") != null);
        // The server is given a notification with the same id "7" that the push carries, so the
        // list fetched after the push includes it.
        OtherEndpoints.addNotification("1", new JSONObject().put("notification_id", "7").put("title", "Internet week")
                .put("notification_text", "2 GB at 49").put("notification_type", "normal").put("redirect", "plancategory")
                .put("plan_category", "1").put("category_name", "Internet"));

        // A broadcast reaches only receivers whose filter matches its action and category.
        // randomNum "7" is the id the test later expects the notification to be posted under.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.talrimex.india")
                .putExtra("message", "2 GB at 49").putExtra("title", "Internet week").putExtra("redirect", "plancategory")
                .putExtra("plan_category", "1").putExtra("category_name", "Internet").putExtra("randomNum", "7"));
        // sendBroadcast only queues the delivery; idling the main looper runs the receiver, which
        // then starts the service.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // create() runs only onCreate, so the push is handled by calling onHandleIntent directly
        // on the test thread.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification posted = shadowOf(manager).getNotification(7);
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ProductPlansActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("1", opens.getStringExtra("category_No"));
        // The counter is read with "0" as its default, so "1" shows that exactly one push was
        // counted.
        assertEquals("1", CachedPrefs.getCachedValue(app, "passed_unread_notifications", "0"));
        // getLatestWakeLock is the most recently created lock; it must already be released once
        // handling returns.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The list is refreshed off this thread, so the test polls until it holds four entries.
        waitUntil(() -> DBService.getInstance(app).getNotificationList().size() == 4);
    }

    @Test
    public void aCategoryNamedInOtherLettersStillOpensItsPlans() throws Exception {
        TestSupport.login("9000000001");
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> DBService.getInstance(app).getProductPlanResponse(null, "1", "9000000001") != null);
        // This intent skips the receiver, and its category name "INTERNET" differs from the stored
        // "Internet" only in case; category_No must still resolve to "1".
        Intent push = new Intent(app, GcmIntentService.class).putExtra("message", "2 GB at 49").putExtra("title", "Internet week")
                .putExtra("redirect", "plancategory").putExtra("plan_category", "1").putExtra("category_name", "INTERNET")
                .putExtra("randomNum", "8");
        Robolectric.buildService(GcmIntentService.class, push).create().get().onHandleIntent(push);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("1", shadowOf(shadowOf(manager).getNotification(8).contentIntent).getSavedIntent().getStringExtra("category_No"));
    }
}
