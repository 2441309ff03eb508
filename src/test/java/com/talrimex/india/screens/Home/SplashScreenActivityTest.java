/*
 * Runs the splash screen against the operator stub and follows it to its next step: text loading,
 * the version check, push registration and the start of HomeActivity. OperatorState.appVersion
 * sets the version the stub reports. A newer one must bring up an "out of date" dialog and keep
 * the splash from moving on, which the tests check by idling the main looper past any delay and
 * finding no started activity. Application keeps the language in static fields, so they are reset
 * after each test because the first test switches them to Hindi.
 */
package com.talrimex.india.screens.Home;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.utils.CachedPrefs;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.operator.OperatorServer;
import stub.operator.OperatorState;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
        // Permissions are granted up front so the splash need not ask; grantedAtFirst covers the
        // path where it asks.
        TestSupport.grantPermissions();
    }

    @After
    public void stop() {
        OperatorServer.stop();
        // Static fields are not reset with the activity, so the Hindi switch made below is undone
        // here for later tests.
        Application.appLanguage = "en";
        Application.appLang = null;
    }

    @Test
    public void loadsTheTextsChecksTheVersionAndOpensHome() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Waits until the Hindi texts are in CachedPrefs under "hi", so the loading step has
        // finished before the next screen is checked.
        waitUntil(() -> CachedPrefs.getCachedValue(splash, "hi", null) != null);
        // After loading, the splash starts HomeActivity and stores the network type in the "user"
        // preferences.
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(splash.getSharedPreferences("user", 0).getString("NetworkType", null));
        // Play services are on the device: the splash registered for push, and the login sends the id
        waitUntil(() -> !splash.getSharedPreferences("user", 0).getString("gcm_updated", "").isEmpty());
        // The id the splash saved must be the one the later login sends as device_token.
        String gcmId = splash.getSharedPreferences("user", 0).getString("gcm_updated", "");
        TestSupport.login("9000000001");
        assertEquals(gcmId, OperatorServer.lastCall("registeraccount").getString("device_token"));

        // Switching to Hindi makes getString return the loaded Hindi text for the key instead of
        // the English resource.
        Application.appLanguage = "hi";
        Application.switchLanguage();
        assertEquals("रिचार्ज", Application.getString("recharge", R.string.recharge));
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogInstead() throws Exception {
        // A reported version of 9.0 is above the app's own, so the version check must fail.
        OperatorState.appVersion = "9.0";
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The dialog only counts once validateappversion was called and its message says the app
        // is out of date.
        waitUntil(() -> OperatorServer.calls.toString().contains("validateappversion")
                && ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("out of date"));
        // Idling three seconds runs any delayed start the splash scheduled; none may follow the
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** A fresh install: the splash asks for its permissions and the user grants them. */
    private static SplashScreenActivity grantedAtFirst() {
        // Denies the three phone and SMS permissions, so the splash has to ask for them when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The request the splash made holds the code and permission names to answer with.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Clears anything started before the answer, so later checks only see what the grant
        // causes.
        shadowOf(splash).clearNextStartedActivities();
        TestSupport.grantPermissions();
        // A fresh int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // permission asked for is reported granted.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        return splash;
    }

    @Test
    public void theFirstGrantGoesOnThroughTheVersionCheckAlone() throws Exception {
        SplashScreenActivity splash = grantedAtFirst();
        assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
        // Fifty rounds of a short real sleep plus half a second of looper time, 25 seconds of
        // main-thread time in all, give background work the chance to start a second activity.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Nothing else was started after HomeActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The same grant with an outdated app must stop at the update dialog instead.
        OperatorState.appVersion = "9.0";
        SplashScreenActivity outdated = grantedAtFirst();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("out of date"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(outdated).getNextStartedActivity());
    }

    @Test
    public void aVersionIsComparedPartByPart() throws Exception {
        // the app is 3.4: 3.10 is newer
        OperatorState.appVersion = "3.10";
        // Compared as text, "3.10" would sort below "3.4"; compared part by part, 10 beats 4 in
        // the second part, so the update dialog must appear.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("out of date"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Even after three idle seconds the outdated splash starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
