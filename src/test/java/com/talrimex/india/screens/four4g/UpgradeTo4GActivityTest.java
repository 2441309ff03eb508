/*
 * Runs the upgrade to 4G screen, opened from the login screen's 4G button or the home drawer,
 * against the operator server. open waits for the state list; type fills the form's five fields
 * and pickPlace chooses state, city and area with the store locator's pick. Accepted SIM requests
 * are read from StoreEndpoints.simRequests, and refusals from the toasts and the server's last
 * calls. A third test follows the buttons to the store locator and to the 4G plans through the
 * number check dialog.
 */
package com.talrimex.india.screens.four4g;

import com.talrimex.india.TestSupport;
import static com.talrimex.india.TestSupport.fragment;
import static com.talrimex.india.TestSupport.waitUntil;
import static com.talrimex.india.screens.StoreLocator.StoreLocatorActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.OtherNavigation.VerifyNumberFragment;
import com.talrimex.india.screens.StoreLocator.StoreLocatorActivity;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;
import stub.operator.StoreEndpoints;

/** Upgrade to 4G: the page, the free 4G SIM request, the store locator and the 4G plans. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTo4GActivityTest {

    @Before
    public void start() throws Exception {
        // The state, city and area lists and the SIM request all go to this server.
        TestSupport.startServer();
    }

    @After
    public void stop() {
        // As an @After method this runs even when a test fails.
        OperatorServer.stop();
    }

    /** The screen as the login screen's 4G button opens it, its state list loaded. */
    private static UpgradeTo4GActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The login fragment is added after setup and its view created later still, so both are
        // polled before its button is tapped.
        waitUntil(() -> fragment(home, "loginFragment") != null && fragment(home, "loginFragment").getView() != null);
        fragment(home, "loginFragment").getView().findViewById(R.id.tv_upgrade4g_now).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        UpgradeTo4GActivity activity = Robolectric.buildActivity(UpgradeTo4GActivity.class, intent).setup().get();
        // The screen fetches the state list when it opens, and picks are only possible once the
        // state picker is enabled and the wait dialog is gone.
        waitUntil(() -> OperatorServer.lastCall("getstatelistwithoutlogin") != null && activity.findViewById(R.id.spn_state).isEnabled()
                && TestSupport.waitDialogGone());
        return activity;
    }

    /**
     * Email, address and pincode stay fixed; the tests vary only name and number.
     */
    private static void type(UpgradeTo4GActivity activity, String name, String mobile) {
        ((EditText) activity.findViewById(R.id.tv_name)).setText(name);
        ((EditText) activity.findViewById(R.id.tv_mobile_number)).setText(mobile);
        ((EditText) activity.findViewById(R.id.tv_email)).setText("asha@mail.example");
        ((EditText) activity.findViewById(R.id.tv_address)).setText("5 Link Road");
        ((EditText) activity.findViewById(R.id.tv_pincode)).setText("400058");
    }

    private static void pickPlace(UpgradeTo4GActivity activity) {
        pick(activity, R.id.spn_state, R.id.state_list_id, 0, null, "Maharashtra");
        // Each level's list loads after the level above is picked, so every pick waits for the
        // next picker to be enabled.
        waitUntil(() -> OperatorServer.lastCall("getcitylistwithoutlogin") != null && activity.findViewById(R.id.spn_city).isEnabled()
                && TestSupport.waitDialogGone());
        pick(activity, R.id.spn_city, R.id.city_list_id, 0, null, "Mumbai");
        waitUntil(() -> activity.findViewById(R.id.spn_area).isEnabled() && TestSupport.waitDialogGone());
        pick(activity, R.id.spn_area, R.id.area_list_id, 0, null, "Andheri West");
    }

    @Test
    public void aFree4GSimIsRequestedForThePickedPlace() throws Exception {
        UpgradeTo4GActivity activity = open();
        String page = ((WebView) activity.findViewById(R.id.wv_4gupgrade)).getUrl();
        // The page address must end in exactly 32 lowercase hex characters; the address itself is
        // the failure message.
        assertTrue(page, page.matches("https://www\\.operator\\.example/4G/[0-9a-f]{32}"));
        type(activity, "Asha", "9000000001");
        pickPlace(activity);
        activity.findViewById(R.id.btn_send_me_sim).performClick();
        // simRequests holds only requests the server accepted, so one entry plus a toast means the
        // request went through.
        waitUntil(() -> StoreEndpoints.simRequests.size() == 1 && ShadowToast.getLatestToast() != null);
        JSONObject sent = StoreEndpoints.simRequests.get(0);
        // State, city and area are sent as ids 1, 11 and 111, not names, followed by the street
        // address.
        assertEquals("1/11/111/5 Link Road", sent.getString("state") + "/" + sent.getString("city") + "/"
                + sent.getString("area_name") + "/" + sent.getString("street_address"));
        assertEquals("Thank you. Your 4G SIM will be delivered to your address.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyFieldOrAnotherOperatorsNumberIsRefused() {
        UpgradeTo4GActivity activity = open();
        type(activity, "", "9000000001");
        activity.findViewById(R.id.btn_send_me_sim).performClick();
        // With everything else filled, the empty name is refused first, without a request.
        assertEquals("Enter name", ShadowToast.getTextOfLatestToast());
        type(activity, "Asha", "9000000001");
        activity.findViewById(R.id.btn_send_me_sim).performClick();
        // State comes next in the checks, so the empty pickers stop the request before it is sent.
        assertEquals("Select state", ShadowToast.getTextOfLatestToast());
        assertNull(OperatorServer.lastCall("sendmefourgsim"));

        type(activity, "Asha", "9800000000");
        pickPlace(activity);
        activity.findViewById(R.id.btn_send_me_sim).performClick();
        // A number of another operator passes the screen's checks and reaches the server, which
        // refuses it with the toast.
        waitUntil(() -> OperatorServer.lastCall("sendmefourgsim") != null && "This is not a Talrimex number".equals(ShadowToast.getTextOfLatestToast()));
        // The refused request is not kept among accepted requests.
        assertTrue(StoreEndpoints.simRequests.isEmpty());

        // a city without areas: the area is still asked for
        pick(activity, R.id.spn_state, R.id.state_list_id, 0, null, "Uttar Pradesh");
        // The state change sends a new city request with state_id "2".
        waitUntil(() -> "2".equals(OperatorServer.lastCall("getcitylistwithoutlogin").optString("state_id"))
                && activity.findViewById(R.id.spn_city).isEnabled() && TestSupport.waitDialogGone());
        pick(activity, R.id.spn_city, R.id.city_list_id, 0, null, "Varanasi");
        waitUntil(() -> "No areas found".equals(((TextView) activity.findViewById(R.id.spn_area)).getText().toString())
                && TestSupport.waitDialogGone());
        activity.findViewById(R.id.btn_send_me_sim).performClick();
        // A city with no areas still leaves the area unpicked, so sending is refused with "Select
        // area".
        assertEquals("Select area", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itsButtonsOpenTheStoreLocatorAndThe4GPlans() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The drawer's 4G entry opens the same screen as the login button.
        home.findViewById(R.id.nav_menu_4gupgrade).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(UpgradeTo4GActivity.class.getName(), intent.getComponent().getClassName());
        UpgradeTo4GActivity activity = Robolectric.buildActivity(UpgradeTo4GActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_store_locator).performClick();
        // The store locator button starts the locator screen directly.
        assertEquals(StoreLocatorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_browse_4g_plans).performClick();
        waitUntil(() -> fragment(activity, "Dialog Fragment") instanceof VerifyNumberFragment);
        VerifyNumberFragment verify = (VerifyNumberFragment) fragment(activity, "Dialog Fragment");
        ((TextView) verify.getDialog().findViewById(R.id.mobileEditText)).setText("9000000001");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent plans = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductPlansActivity.class.getName(), plans.getComponent().getClassName());
        // The plans open on the 4G category for the typed number and its circle "1".
        assertEquals("4G/9000000001/1", plans.getStringExtra("catname_prodplan") + "/" + plans.getStringExtra("mobno") + "/"
                + plans.getStringExtra("circleId"));
    }
}
