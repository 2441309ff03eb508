package com.talrimex.india.screens.Home;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowAlertDialog;

import stub.operator.OperatorServer;
import stub.operator.OperatorState;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
        TestSupport.grantPermissions();
    }

    @After
    public void stop() {
        OperatorServer.stop();
        Application.appLanguage = "en";
        Application.appLang = null;
    }

    @Test
    public void loadsTheTextsChecksTheVersionAndOpensHome() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil(() -> CachedPrefs.getCachedValue(splash, "hi", null) != null);
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(splash.getSharedPreferences("user", 0).getString("NetworkType", null));

        Application.appLanguage = "hi";
        Application.switchLanguage();
        assertEquals("रिचार्ज", Application.getString("recharge", R.string.recharge));
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogInstead() throws Exception {
        OperatorState.appVersion = "9.0";
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil(() -> OperatorServer.calls.toString().contains("validateappversion")
                && ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("out of date"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
