/*
 * Exercises the insurance screens reached from the drawer after a login, against the operator
 * stub. open logs in, clicks the Insurance drawer item and builds InsuranceActivity from the
 * intent that click recorded, then waits until pager page 0 has a view. tab and text are small
 * lookups shared by these tests and by NomineeDetailsActivityTest. Which page 0 appears depends on
 * the number: one number gets the status figures, the other the opt-in form. Opting in is followed
 * through the stub's insuranceoptin call, the success dialog, the stored is_insured flag and a
 * relaunch.
 */
package com.talrimex.india.screens.Insurance;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.db.DBService;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;

/** The insurance screen from the drawer: status, opt in, FAQ and how to claim. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    /** Logs in, opens Insurance from the drawer and starts the screen that asks for. */
    static InsuranceActivity open(String mobile) {
        // Package-private and static so NomineeDetailsActivityTest can open the screen the same
        // way.
        HomeActivity home = TestSupport.login(mobile);
        home.findViewById(R.id.nav_menu_insurance).performClick();
        // Robolectric records the drawer's startActivity without running it, so the activity is
        // built from that intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        InsuranceActivity activity = Robolectric.buildActivity(InsuranceActivity.class, intent).setup().get();
        // Page 0 may lack its view straight after setup, so the test polls for the fragment and
        // its view.
        waitUntil(() -> tab(activity, 0) != null && tab(activity, 0).getView() != null);
        return activity;
    }

    static Fragment tab(InsuranceActivity activity, int position) {
        // Uses the tag FragmentPagerAdapter gives page fragments, "android:switcher:" plus pager
        // id and position; it yields null while that page does not exist.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static String text(View view, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // missing from the view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void anInsuredUserSeesTheFigures() {
        InsuranceActivity activity = open("9000200002");
        View status = tab(activity, 0).getView();
        // This number opens on the status figures, shown as rupee amounts; the recharge target
        // shows N/A.
        assertEquals("₹ 99", text(status, R.id.avg_recharge_value));
        assertEquals("₹ 120", text(status, R.id.rechage_done_value));
        assertEquals("N/A", text(status, R.id.rchrg_target_value));
        assertEquals("₹ 9900", text(status, R.id.insurance_cover_value));
        assertEquals("You are insured", ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
        // Recharge now starts the plans screen.
        status.findViewById(R.id.btn__recharge_now).performClick();
        assertEquals(ProductPlansActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // "click here" reopens the screen with the opt-in form, for another number
        status.findViewById(R.id.insrance_click_here2).performClick();
        // Click here finishes this screen and starts a new InsuranceActivity; built from the
        // recorded intent, it shows the opt-in form under the Get insured title.
        assertTrue(activity.isFinishing());
        InsuranceActivity form = Robolectric.buildActivity(InsuranceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitUntil(() -> tab(form, 0) != null && tab(form, 0).getView() != null);
        assertNotNull(tab(form, 0).getView().findViewById(R.id.opt_in_btn_id));
        assertEquals("Get insured", ((ViewPager) form.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
    }

    @Test
    public void aUserNotInsuredPicksANumberAndOptsIn() throws Exception {
        // This number gets the opt-in form, and pressing opt in with no number picked is refused
        // with a toast.
        InsuranceActivity activity = open("9000000001");
        View form = tab(activity, 0).getView();
        assertNotNull(form.findViewById(R.id.enter_mobi_no));
        form.findViewById(R.id.opt_in_btn_id).performClick();
        assertEquals("Please select a mobile number", ShadowToast.getTextOfLatestToast());

        // Tapping the number field opens a dialog listing the user's numbers; picking row 0 fills
        // the field.
        form.findViewById(R.id.enter_mobi_no).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView numbers = (ListView) picker.findViewById(R.id.relationship_list_id);
        shadowOf(numbers).performItemClick(0);
        assertEquals("9000000001", text(form, R.id.enter_mobi_no));
        form.findViewById(R.id.opt_in_btn_id).performClick();
        // A fragment tagged "Insurance Nominee" marks the opt-in as done; the request carried the
        // session token and the picked number.
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("Insurance Nominee") != null);
        assertNotNull(OperatorServer.lastCall("insuranceoptin").getString("session_token"));
        assertEquals("9000000001", OperatorServer.lastCall("insuranceoptin").optString("selected_mobile_no"));
        // The success dialog names the number, and pressing OK stores is_insured as "y".
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("You have opted in for free life insurance on 9000000001.", text(done.getWindow().getDecorView(), R.id.dialog_body));
        done.findViewById(R.id.alert_ok_button).performClick();
        assertEquals("y", activity.getSharedPreferences("user", 0).getString("is_insured", null));

        // Polls until the cached home response holds 15000, then a relaunch without an intent
        // shows that cover on page 0.
        waitUntil(() -> DBService.getInstance(activity).getHomePageResponse(null).getRespone().toString().contains("15000"));
        InsuranceActivity again = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
        waitUntil(() -> tab(again, 0) != null && tab(again, 0).getView() != null);
        assertEquals("₹ 15000", text(tab(again, 0).getView(), R.id.insurance_cover_value));
    }

    @Test
    public void theOtherTabOpensTheFaqAndHowToClaimPages() {
        InsuranceActivity activity = open("9000000001");
        // Page 1 may be created later than page 0, so it is awaited separately.
        waitUntil(() -> tab(activity, 1) != null && tab(activity, 1).getView() != null);
        View other = tab(activity, 1).getView();
        other.findViewById(R.id.btn_faq).performClick();
        Intent faq = shadowOf(activity).getNextStartedActivity();
        InsuranceFAQActivity faqScreen = Robolectric.buildActivity(InsuranceFAQActivity.class, faq).setup().get();
        // Each button starts a screen whose WebView loads a path under /registration; only the end
        // of the URL is checked, so the host does not matter.
        assertTrue(shadowOf((WebView) faqScreen.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/registration/insurancefaq"));
        other.findViewById(R.id.btn_how_to_claim).performClick();
        Intent claim = shadowOf(activity).getNextStartedActivity();
        InsuranceHowToClaimActivity claimScreen = Robolectric.buildActivity(InsuranceHowToClaimActivity.class, claim).setup().get();
        assertTrue(shadowOf((WebView) claimScreen.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/registration/insurancehowtoclaim"));
    }
}
