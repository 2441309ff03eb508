/*
 * Tests TaskVerifyRechargeAmount through the recharge screens: OperatorServer checks the amount
 * typed against the circle's plans, and the task starts PaymentOptionsActivity for one plan, opens
 * the chooser dialog fragment for several, shows a dialling code, or starts ProductPlansActivity
 * with a toast for an unknown amount. The recharge helper fills RechargeMainActivity and returns
 * once the quickrechargedetailswithgentr call is recorded; started waits for the next screen
 * started, checks its class and hands back its intent for the extras. The last test takes the same
 * check from the login fragment's quick recharge.
 */
package com.talrimex.india.screens.Payment.utils;

import com.talrimex.india.TestSupport;
import static com.talrimex.india.TestSupport.fragment;
import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.Payment.PaymentOptionsActivity;
import com.talrimex.india.screens.Recharge.RechargeMainActivity;
import com.talrimex.india.screens.ViewPlans.ProductPlansActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;

/** The amount check: the stand-in checks the amount against the circle's plans; the task routes on its answer. */
@RunWith(RobolectricTestRunner.class)
public class TaskVerifyRechargeAmountTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    /** Recharge any number: the number (its best deals shown once checked), the amount, Recharge Now. */
    private static RechargeMainActivity recharge(String number, String amount) {
        RechargeMainActivity activity = Robolectric.buildActivity(RechargeMainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.enter_no_edittext_id)).setText(number);
        // The amount is typed only after the number's top packs list has an adapter, the sign its
        // deals are loaded.
        waitUntil(() -> ((ListView) activity.findViewById(R.id.recharge_main_top_packs_list_id)).getAdapter() != null);
        ((EditText) activity.findViewById(R.id.enter_amt_id)).setText(amount);
        activity.findViewById(R.id.btn_my_tel_no_recharge_main).performClick();
        // Returns once the check call is recorded; what follows from its answer is left to each
        // test to wait on.
        waitUntil(() -> OperatorServer.calls.toString().contains("quickrechargedetailswithgentr"));
        return activity;
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity takes the intent off the queue, so a later call sees only screens
        // started after this one.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void anAmountOfOnePlanOpensATransactionAndGoesToPayment() throws Exception {
        // The amount is typed with a leading zero, "010".
        RechargeMainActivity activity = recharge("9000000005", "010");
        Intent payment = started(activity, PaymentOptionsActivity.class);
        // The check sends it as 10, and the payment screen gets 10 too.
        assertEquals("10", OperatorServer.lastCall("quickrechargedetailswithgentr").getString("recharge_amount"));
        assertEquals("10", payment.getStringExtra("amount"));
        // One plan matches, so its id, the new transaction 1001 with portal id PTR1001, the
        // gateway, the number and its circle all go to the payment screen.
        assertEquals("1225", payment.getStringExtra("planid"));
        assertEquals("1001", payment.getStringExtra("transaction_id"));
        assertEquals("PTR1001", payment.getStringExtra("portal_transaction_id"));
        assertEquals("payu", payment.getStringExtra("gateway_type"));
        assertEquals("no", payment.getStringExtra("show_low_bal_popup"));
        assertEquals("9000000005", payment.getStringExtra("selected_mobile_no"));
        assertEquals("1", payment.getStringExtra("circleId"));
    }

    @Test
    public void anAmountOfSeveralPlansOpensTheChooser() {
        RechargeMainActivity activity = recharge("9000000005", "49");
        waitUntil(() -> fragment(activity, "Dialog Fragment") != null);
        Dialog chooser = ((TaskVerifyRechargeAmount.DFragment) fragment(activity, "Dialog Fragment")).getDialog();
        assertEquals("49", ((TextView) chooser.findViewById(R.id.pymt_amount_id)).getText().toString());
        RecyclerView plans = (RecyclerView) chooser.findViewById(R.id.product_plan_list);
        // 49 matches two plans, so both are listed.
        assertEquals(2, plans.getAdapter().getItemCount());
        plans.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_product_benefit).performClick();
        // the first row bound again, as a scroll does: the picked plan stays
        ((RecyclerView.Adapter) plans.getAdapter()).bindViewHolder(plans.findViewHolderForAdapterPosition(0), 0);
        chooser.findViewById(R.id.btn_proceed).performClick();
        Intent payment = started(activity, PaymentOptionsActivity.class);
        assertEquals("1797", payment.getStringExtra("planid"));
        // The chooser's path marks the payment screen's intent with popup.
        assertEquals("popup", payment.getStringExtra("popup"));
    }

    @Test
    public void aChooserRestoredAfterTheAppEndedClosesItself() {
        RechargeMainActivity activity = recharge("9000000005", "49");
        waitUntil(() -> fragment(activity, "Dialog Fragment") != null);
        Bundle state = new Bundle();
        // Saves the state as the system does before ending the process.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        // Called with nulls so the chooser's plans are as a new process would have them, before
        // the activity is rebuilt from the saved state.
        TaskVerifyRechargeAmount.DFragment.newInstance(null, null, null); // the plans as a new process has them
        RechargeMainActivity again = Robolectric.buildActivity(RechargeMainActivity.class).setup(state).get();
        // Runs the pending main-thread work so the restored fragment gets its chance to close.
        ShadowLooper.idleMainLooper();
        assertNull(fragment(again, "Dialog Fragment"));
    }

    @Test
    public void aPlanPaidByDiallingShowsTheCodeAndAnUnknownAmountTheToastAndThePlans() {
        RechargeMainActivity activity = recharge("9000000005", "5");
        // Amount 5 is paid by dialling, so a dialog with the code comes up instead of a screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.otp_message_id) != null);
        assertEquals("Dial *121*5# to get this pack.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.otp_message_id)).getText().toString());

        // Made clickable again before the second check, which the click below needs.
        activity.findViewById(R.id.btn_my_tel_no_recharge_main).setClickable(true);
        ((EditText) activity.findViewById(R.id.enter_amt_id)).setText("7");
        activity.findViewById(R.id.btn_my_tel_no_recharge_main).performClick();
        // No plan costs 7, so the plans screen starts with source "login" and the number, and the
        // toast names the circle.
        Intent plans = started(activity, ProductPlansActivity.class);
        assertEquals("There is no plan of Rs 7 for Maharashtra & Goa.", ShadowToast.getTextOfLatestToast());
        assertEquals("login", plans.getStringExtra("source"));
        assertEquals("9000000005", plans.getStringExtra("mobno"));
    }

    @Test
    public void theLoginScreensQuickRechargeChecksTheAmountToo() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fields are typed only once the login fragment and its view both exist.
        waitUntil(() -> fragment(home, "loginFragment") != null && fragment(home, "loginFragment").getView() != null);
        android.view.View login = fragment(home, "loginFragment").getView();
        ((EditText) login.findViewById(R.id.quick_recharge_no_enter_id)).setText("9000200002");
        ((EditText) login.findViewById(R.id.quick_recharge_enter_amount)).setText("96");
        login.findViewById(R.id.quick_recharge_btn_sp_buy).performClick();
        Intent payment = started(home, PaymentOptionsActivity.class);
        // This number is in circle 2 and its plan for 96 is 1798; show_low_bal_popup is "yes"
        // here, against "no" for the number used above.
        assertEquals("1798", payment.getStringExtra("planid"));
        assertEquals("2", payment.getStringExtra("circleId"));
        assertEquals("yes", payment.getStringExtra("show_low_bal_popup"));
    }
}
