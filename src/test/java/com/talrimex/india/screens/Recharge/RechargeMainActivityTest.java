/*
 * Drives the recharge-any-number screen under Robolectric, with the operator server started before
 * each test and stopped after it. The first test types a valid number and waits for the deals list
 * to be filled. It then checks the verification request and the intent that browse starts, and
 * reopens the screen with that number and circle passed as extras. The second test collects the
 * refusal toasts for an empty and a nine-digit number and checks that no verification request went
 * out. It then shows that a number the server refuses hides the deals shown for the number before
 * it.
 */
package com.talrimex.india.screens.Recharge;

import com.talrimex.india.TestSupport;
import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrimex.india.R;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;

/** Recharge any number: the number check, the best deals of its circle, browse and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class RechargeMainActivityTest {

    @Before
    public void start() throws Exception {
        // Every request the activity makes goes to this server, so it has to be running before any
        // screen is built.
        TestSupport.startServer();
    }

    @After
    public void stop() {
        // JUnit runs @After even when the test fails, so the server started in start is always
        // stopped.
        OperatorServer.stop();
    }

    @Test
    public void aTypedNumberShowsItsCirclesBestDealsAndBrowseOpensThePlans() throws Exception {
        RechargeMainActivity activity = Robolectric.buildActivity(RechargeMainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.enter_no_edittext_id)).setText("9000000005");
        // Typing alone starts the number check, and the list gets its adapter only once the answer
        // is handled, so the test polls instead of asserting at once.
        ListView deals = (ListView) activity.findViewById(R.id.recharge_main_top_packs_list_id);
        waitUntil(() -> deals.getAdapter() != null);
        // lastCall returns the body of the latest request to that path, so this reads the flag the
        // screen sent for the typed number.
        assertEquals("0", OperatorServer.lastCall("verifymobilenumber").getString("send_otp_flag"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainListlayout).getVisibility());
        // The circle of this number has two best deals.
        assertEquals(2, deals.getAdapter().getCount());

        activity.findViewById(R.id.lbl_browse_id).performClick();
        // The browse tap starts the plans screen only after its own handling, so the test waits
        // for a started intent.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent plans = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductPlansActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("9000000005", plans.getStringExtra("mobno"));
        // The circle id "1" comes from the earlier verification, not from anything typed.
        assertEquals("1", plans.getStringExtra("circleId"));

        // opened for that number and its circle: the number typed again shows the stored deals
        RechargeMainActivity again = Robolectric.buildActivity(RechargeMainActivity.class,
                new Intent().putExtra("myaccountmobile", "9000000005").putExtra("circle_id", "1")).setup().get();
        ((EditText) again.findViewById(R.id.enter_no_edittext_id)).setText("9000000005");
        // No wait comes before these checks, so the deals must be shown at once on typing, from
        // what was stored, without a round trip to the server.
        assertEquals(View.VISIBLE, again.findViewById(R.id.mainListlayout).getVisibility());
        assertEquals(2, ((ListView) again.findViewById(R.id.recharge_main_top_packs_list_id)).getAdapter().getCount());
    }

    @Test
    public void anEmptyShortOrForeignNumberIsRefused() {
        RechargeMainActivity activity = Robolectric.buildActivity(RechargeMainActivity.class).setup().get();
        // With an empty field, the tap on the own-number button gives the ten-digit toast.
        activity.findViewById(R.id.btn_my_tel_no_recharge_main).performClick();
        assertEquals("Please enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.enter_no_edittext_id)).setText("900000000");
        ((EditText) activity.findViewById(R.id.enter_amt_id)).setText("10");
        activity.findViewById(R.id.btn_my_tel_no_recharge_main).performClick();
        activity.findViewById(R.id.lbl_browse_id).performClick();
        // Three toasts: the empty click, the nine-digit click and the nine-digit browse tap, which
        // is refused as well.
        assertEquals(3, ShadowToast.shownToastCount());
        // None of the refused numbers reached the server; lastCall returns null for a path that
        // got no request.
        assertNull(OperatorServer.lastCall("verifymobilenumber"));

        // a number the operator refuses hides the deals shown for the last one
        EditText number = (EditText) activity.findViewById(R.id.enter_no_edittext_id);
        number.setText("9000000005");
        // The first number's deals must be visible before the refused number is typed, or the GONE
        // check below would prove nothing.
        waitUntil(() -> activity.findViewById(R.id.mainListlayout).getVisibility() == View.VISIBLE);
        number.setText("8000000000");
        // The fourth toast is the server's refusal, which arrives after a round trip, hence the
        // wait.
        waitUntil(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("Please enter a valid Talrimex number.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.mainListlayout).getVisibility());
    }
}
