/*
 * Logs in and waits until the exclusive plans fetched at login are in the local database. It then
 * opens ExclusiveActivity and buys its only offer. The buy button must start
 * PaymentOptionsActivity with the plan's id, its amount and a low-balance flag, and a
 * quick-recharge details request must have gone out for the logged-in number.
 */
package com.talrimex.india.screens.Home;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.db.DBService;
import com.talrimex.india.screens.Payment.PaymentOptionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.operator.OperatorServer;

/** Exclusive offers: the stored "Exclusive Offers" plans of the user's circle; buy checks the amount. */
@RunWith(RobolectricTestRunner.class)
public class ExclusiveActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    @Test
    public void theCirclesExclusivePlansShowAndBuyGoesToPayment() throws Exception {
        HomeActivity home = TestSupport.login("9000000001");
        // the plans that login fetches are stored after the home screen shows
        waitUntil(() -> DBService.getInstance(home).getExclusivePlanResponse(null, "Exclusive Offers", "1") != null);
        ExclusiveActivity activity = Robolectric.buildActivity(ExclusiveActivity.class).setup().get();
        ListView offers = (ListView) activity.findViewById(R.id.notification_list_id);
        // The stored plans are expected to give exactly one offer.
        assertEquals(1, offers.getAdapter().getCount());
        // getView builds the first row straight from the adapter, so its buy button can be clicked
        // without the list being laid out.
        offers.getAdapter().getView(0, null, offers).findViewById(R.id.rchg_main_plan_buy_button_id).performClick();
        // The payment screen may be started later, not during the click, so the test waits for it.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent payment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentOptionsActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("1269", payment.getStringExtra("planid"));
        assertEquals("150", payment.getStringExtra("amount"));
        // the logged-in payer's balance of 127.79 is below Rs 150
        assertEquals("yes", payment.getStringExtra("show_low_bal_popup"));
        assertEquals("9000000001", OperatorServer.lastCall("quickrechargedetailswithgentr").getString("selected_mobile_no"));
    }
}
