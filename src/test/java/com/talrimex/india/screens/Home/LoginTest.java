/*
 * Drives the login and home screens through Robolectric against a local operator stub that each
 * test starts and stops. Tests either log in through TestSupport or type into the login fragment's
 * fields. They then wait for the stub to record the request and for the UI to react, and read the
 * outcome from the stub's recorded calls, toasts, the "user" shared preferences and DBService.
 * OperatorState on the stub side decides the OTP issued and whether stored sessions are still
 * accepted, so a test can expire sessions between two launches of HomeActivity.
 */
package com.talrimex.india.screens.Home;

import static com.talrimex.india.TestSupport.fragment;
import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.db.DBService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;
import stub.operator.OperatorState;

/** Login by number and OTP, the login carousel, the home dashboard and the session check. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void start() throws Exception {
        // Each test gets its own stub run, started here and stopped after it, so recorded calls
        // can be read with lastCall.
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    @Test
    public void aNewUserLogsInAndSeesTheDashboard() throws Exception {
        HomeActivity home = TestSupport.login("9000000001");
        // Logging in must have sent a registeraccount request to the stub; lastCall gives null
        // when no such request was recorded.
        assertNotNull(OperatorServer.lastCall("registeraccount"));
        // Plan data arrives after the dashboard opens, so the test polls until DBService holds a
        // plan response for the number before reading the screen.
        waitUntil(() -> DBService.getInstance(home).getProductPlanResponse(null, "1", "9000000001") != null);
        View dashboard = fragment(home, "homeFragment").getView();
        RecyclerView numbers = (RecyclerView) dashboard.findViewById(R.id.home_numbers_list);
        // One logged-in number gives exactly one row in the dashboard's number list.
        assertEquals(1, numbers.getAdapter().getItemCount());
        assertEquals("Hello Asha", ((TextView) dashboard.findViewById(R.id.home_welcome)).getText().toString());
        // tiles in the numeric order of their sequence: 1, 2, 10
        LinearLayout tiles = (LinearLayout) dashboard.findViewById(R.id.home_tiles);
        assertEquals("Coupons", ((TextView) tiles.getChildAt(0).findViewById(R.id.tile_title)).getText().toString());
        // Index 2 is the last of the three tiles; sorting the sequences as text would order them
        // 1, 10, 2 and move this tile to index 1.
        assertEquals("Special Packs", ((TextView) tiles.getChildAt(2).findViewById(R.id.tile_title)).getText().toString());
        // The SIM details sent at login are tagged with call_at "Registration".
        assertEquals("Registration", OperatorServer.lastCall("capturesimdetail").getString("call_at"));
    }

    @Test
    public void aWrongOtpIsRefusedWithTheServersMessage() {
        // Started without logging in, so the test waits for the login fragment and its view before
        // touching any field.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> fragment(home, "loginFragment") != null && fragment(home, "loginFragment").getView() != null);
        View login = fragment(home, "loginFragment").getView();
        ((EditText) login.findViewById(R.id.enter_mobi_no)).setText("9000000001");
        // Entering the number is enough to ask for an OTP: the test waits until the stub has
        // issued one for it and a fragment tagged "Dialog Fragment" is showing.
        waitUntil(() -> OperatorState.otpFor("9000000001") != null && fragment(home, "Dialog Fragment") != null);
        EditText otp = (EditText) login.findViewById(R.id.enter_otp_id);
        // Picks whichever of two codes differs from the issued one: if the stub sent 000000 the
        // field gets 111111, otherwise 000000, so the OTP is always wrong.
        otp.setText("000000".equals(OperatorState.otpFor("9000000001")) ? "111111" : "000000");
        TestSupport.focus(home, otp);
        // With the terms ticked, pressing login sends the wrong OTP to the stub in a
        // registeraccount request.
        login.findViewById(R.id.checkBox).performClick();
        login.findViewById(R.id.login_btn_id).performClick();
        // Waits for both the request and a toast, so the assertion below reads the toast raised
        // after the server answered.
        waitUntil(() -> OperatorServer.calls.toString().contains("registeraccount") && ShadowToast.getLatestToast() != null);
        assertEquals("The OTP you entered is not valid. Please try again.", ShadowToast.getTextOfLatestToast());
        // A refused OTP leaves no session token in the "user" preferences.
        assertNull(home.getSharedPreferences("user", 0).getString("session_token", null));
    }

    @Test
    public void acceptingTheTermsTicksTheBox() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> fragment(home, "loginFragment") != null && fragment(home, "loginFragment").getView() != null);
        View login = fragment(home, "loginFragment").getView();
        login.findViewById(R.id.checkBoxtext).performClick();
        // Clicking the terms text starts the terms screen for a result; Robolectric only records
        // that intent, so the test builds TandCActivity from it.
        Intent terms = shadowOf(home).getNextStartedActivityForResult().intent;
        TandCActivity tandc = Robolectric.buildActivity(TandCActivity.class, terms).setup().get();
        tandc.findViewById(R.id.acceptterms).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tandc).getResultCode());
        // Robolectric does not pass the result between the two separately built activities, so it
        // is delivered to home by hand with the same request intent.
        shadowOf(home).receiveResult(terms, Activity.RESULT_OK, shadowOf(tandc).getResultIntent());
        // The box counts as ticked when its image was created from the tick drawable.
        assertEquals(R.drawable.tick, shadowOf(((ImageView) login.findViewById(R.id.checkBox)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theLoginCarouselShowsTheBanners() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The stub serves two banners, so the carousel pager's adapter reaches two pages once they
        // have loaded.
        waitUntil(() -> fragment(home, "loginFragment") != null && fragment(home, "loginFragment").getView() != null
                && ((ViewPager) fragment(home, "loginFragment").getView().findViewById(R.id.pager_ad)).getAdapter().getCount() == 2);
    }

    @Test
    public void aSavedSessionOpensTheDashboardAndARefusedOneTheLogin() {
        // Logging in stores a session, so a second HomeActivity opens straight on the dashboard.
        TestSupport.login("9000000001");
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> fragment(again, "homeFragment") != null);

        // Once the stub refuses the stored session, a new launch falls back to the login fragment
        // and clears the stored token.
        OperatorState.expireSessions();
        HomeActivity expired = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> fragment(expired, "loginFragment") != null);
        assertNull(expired.getSharedPreferences("user", 0).getString("session_token", null));
    }
}
