/*
 * Tests the dialog the browse-4G-plans buttons open. It takes a mobile number and verifies it with
 * OperatorServer's verifymobilenumber call. It then either starts the plans for that number's
 * circle on the 4G tab, or refuses the number with a toast. typeNumber drives the dialog and waits
 * for whichever outcome comes, so each test decides which one it expects. The dialog is reached
 * from the login screen and from the 4G upgrade screen.
 */
package com.talrimex.india.screens.OtherNavigation;

import com.talrimex.india.TestSupport;
import static com.talrimex.india.TestSupport.fragment;
import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.talrimex.india.R;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;
import com.talrimex.india.screens.four4g.UpgradeTo4GActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;

/** The browse-4G-plans buttons ask for a number, verify it, and open its circle's plans on the 4G tab. */
@RunWith(RobolectricTestRunner.class)
public class VerifyNumberFragmentTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    private static void typeNumber(Activity activity, String mobile) {
        // The fragment under the tag is checked for its type, since the wait may first find none.
        waitUntil(() -> fragment(activity, "Dialog Fragment") instanceof VerifyNumberFragment);
        ((EditText) ((VerifyNumberFragment) fragment(activity, "Dialog Fragment")).getDialog()
                .findViewById(R.id.mobileEditText)).setText(mobile);
        // Typing the number starts verification with no confirm button; the wait ends once the
        // call is recorded.
        waitUntil(() -> OperatorServer.lastCall("verifymobilenumber") != null);
        // Either a started screen or a toast ends the wait, so one helper serves both accepted and
        // refused numbers.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void theLoginScreensBrowseButtonOpensTheNumbersPlansOn4G() {
        // Without a login the home screen shows loginFragment, whose view is created later and
        // must exist before its button is clicked.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitUntil(() -> fragment(home, "loginFragment") != null && fragment(home, "loginFragment").getView() != null);
        fragment(home, "loginFragment").getView().findViewById(R.id.tv_browse_4g_plan).performClick();
        typeNumber(home, "9000200002");
        // The verify call made for browsing carries send_otp_flag 0.
        assertEquals("0", OperatorServer.lastCall("verifymobilenumber").optString("send_otp_flag"));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductPlansActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("9000200002", intent.getStringExtra("mobno"));
        // The number's circle, 2 for 9000200002, is passed on as the circleId extra.
        assertEquals("2", intent.getStringExtra("circleId"));
        ProductPlansActivity plans = Robolectric.buildActivity(ProductPlansActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) plans.findViewById(R.id.pager);
        // The pager's tabs arrive after setup, so the wait is for an adapter with at least one
        // page before the current tab is read.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        assertEquals("4G", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }

    @Test
    public void the4GScreenRefusesANumberOfAnotherNetwork() {
        UpgradeTo4GActivity screen = Robolectric.buildActivity(UpgradeTo4GActivity.class).setup().get();
        screen.findViewById(R.id.btn_browse_4g_plans).performClick();
        // A number of another network gets the toast, and no screen is started.
        typeNumber(screen, "8000000000");
        assertEquals("Please enter a valid Talrimex number.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
