/*
 * Checks the home screen's drawer entries and its toolbar language switch against the operator
 * server, both logged out and after a login. Each test starts a fresh server. stop() also resets
 * the app's static language fields to English, because the language test changes them and static
 * fields outlive the activity. loggedOut() builds HomeActivity with no session and waits for its
 * login fragment.
 */
package com.talrimex.india.screens.Home;

import static com.talrimex.india.TestSupport.fragment;
import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.screens.Recharge.RechargeMainActivity;
import com.talrimex.india.utils.CachedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.operator.OperatorServer;
import stub.operator.OperatorState;

/** The drawer and toolbar of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
        Application.appLanguage = "en";
        Application.appLang = null;
    }

    private static HomeActivity loggedOut() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> fragment(home, "loginFragment") != null);
        return home;
    }

    @Test
    public void entriesOpenTheirScreensAndAskALoggedOutUserToLogIn() {
        HomeActivity home = loggedOut();
        home.findViewById(R.id.nav_menu_recharge).performClick();
        assertEquals(RechargeMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.nav_menu_myaccount).performClick();
        waitUntil(() -> fragment(home, "Dialog Fragment") instanceof HomeActivity.DFragment);
        // Each getNextStartedActivity call removes the intent it returns. Null here therefore
        // means My Account started nothing and only showed the login dialog.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.findViewById(R.id.nav_menu_rate).performClick();
        assertEquals("market://details?id=com.talrimex.india", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void theLanguageSwitchChangesTheTexts() {
        Application.loadLanguage(Application.mContext, "hi");
        // The Hindi texts load in the background, so the test waits until they are cached before
        // building the screen.
        waitUntil(() -> CachedPrefs.getCachedValue(Application.mContext, "hi", null) != null);
        HomeActivity home = loggedOut();
        ((SwitchButton) home.findViewById(R.id.sb_toggleLanguage)).setChecked(true);
        assertEquals("hi", Application.appLanguage);
        assertEquals("रिचार्ज", ((TextView) home.findViewById(R.id.menu_recharge)).getText().toString());
    }

    @Test
    public void clickToCallAsksForTheCirclesCareNumber() {
        HomeActivity home = TestSupport.login("9000000001");
        home.findViewById(R.id.nav_menu_clicktocall).performClick();
        waitUntil(() -> fragment(home, "Dialogg Fragment") != null);
        TextView number = (TextView) ((HomeActivity.ClickTOCallFragment) fragment(home, "Dialogg Fragment"))
                .getDialog().findViewById(R.id.title_dialog_id);
        // The care number shown is the one the server gives for the logged-in user's circle.
        assertEquals("9000012121", number.getText().toString());
    }

    @Test
    public void referTheAppSharesTheLinkOrEndsAnExpiredSession() throws Exception {
        HomeActivity home = TestSupport.login("9000000001");
        home.findViewById(R.id.nav_menu_referapp).performClick();
        // The share link needs the user's refer code, so the test first waits for it to be fetched
        // from the server.
        waitUntil(() -> OperatorServer.calls.toString().contains("getrefercode"));
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The started intent is a chooser, and the share intent carrying the text sits inside it
        // as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The link carries an encoded referrer, the same form the install receiver decodes back
        // into rmasrc.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("referrer=rmasrc%3D"));

        // Once the server expires all sessions, the same entry gets a session-expired answer
        // instead of a code.
        OperatorState.expireSessions();
        home.findViewById(R.id.nav_menu_referapp).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_dialog_id) instanceof TextView
                && "Session expired".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_dialog_id)).getText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_button).performClick();
        // Confirming the dialog restarts HomeActivity and removes the loggedIn preference, ending
        // the local session.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(home.getSharedPreferences("user", 0).getString("loggedIn", null));
    }
}
