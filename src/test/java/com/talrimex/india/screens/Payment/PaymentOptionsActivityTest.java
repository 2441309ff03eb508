/*
 * Tests the payment options screen and what follows it: paying from the prepaid balance with an
 * OTP, the transaction the plan chooser opens, which ways to pay show for the plan flags, the
 * pending and failed result screens, and linking a wallet. Most tests log in and open the options
 * through Pay.options; the flag and result-screen tests instead build the activity straight from
 * an Intent with Robolectric. OTPs are read back from OperatorState and the API calls from
 * OperatorServer.lastCall, with OperatorServer started before and stopped after each test.
 */
package com.talrimex.india.screens.Payment;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.db.DBService;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.Payment.utils.TaskVerifyRechargeAmount;
import com.talrimex.india.utils.APIUtils;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;
import stub.operator.OperatorState;
import stub.payu.PayuServer;

/** Payment options after the amount check, paying from the prepaid balance with an OTP, and the result screens. */
@RunWith(RobolectricTestRunner.class)
public class PaymentOptionsActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    @Test
    public void prepaidBalancePaysWithTheOtpAndTheSuccessScreenKeepsTheFavouriteAndRating() {
        PaymentOptionsActivity options = Pay.options(TestSupport.login(Pay.NUMBER), "10");
        assertEquals(View.VISIBLE, options.findViewById(R.id.payPrepaid).getVisibility());
        assertEquals(View.VISIBLE, options.findViewById(R.id.payCreditCard).getVisibility());
        options.findViewById(R.id.payPrepaid).performClick();
        RechargePrepaidFragment prepaid = Pay.run(RechargePrepaidFragment.class);
        // The prepaid screen requests an OTP without a click; the test waits until OperatorState
        // holds one for the number.
        waitUntil(() -> OperatorState.otpFor(Pay.NUMBER) != null);
        TextView send = (TextView) prepaid.findViewById(R.id.sendOtpLayout);
        // The send label turning into the resend text marks the OTP as sent, so the screen is
        // ready for the entry.
        waitUntil(() -> send.getText().toString().equals(prepaid.getString(R.string.resend_otp)));
        EditText otp = (EditText) prepaid.findViewById(R.id.recharge_pre_paid_otp);

        String sent = OperatorState.otpFor(Pay.NUMBER);
        // A wrong code built from the sent one: its first five characters plus "1" if it ends in
        // "0", else "0"; 123450 becomes 123451 and 123456 becomes 123450, so it never equals the
        // sent code.
        otp.setText(sent.substring(0, 5) + (sent.endsWith("0") ? "1" : "0"));
        prepaid.findViewById(R.id.recharePaymentPrepaidButton).performClick();
        waitUntil(() -> "The OTP you entered is wrong.".equals(ShadowToast.getTextOfLatestToast()));

        // The wrong OTP started no other screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        otp.setText(sent);
        prepaid.findViewById(R.id.recharePaymentPrepaidButton).performClick();
        PaymentSuccessActivity success = Pay.run(PaymentSuccessActivity.class);
        // The new balance after the 10 payment, as the success screen shows it.
        assertEquals("117.79", ((TextView) success.findViewById(R.id.rechargeSuccessNewBalance)).getText().toString());
        assertEquals("10", ((TextView) success.findViewById(R.id.ps_rechargeAmount)).getText().toString());

        success.findViewById(R.id.ps_saveTransFevLabel).performClick();
        success.findViewById(R.id.ps_saveTransFevButton).performClick();
        // Saving the favourite stores the transaction, read back first from DBService with its
        // plan 1225.
        assertEquals("1225", DBService.getInstance(success).getFavoriteTransactions(null).get(0).getPlanId());
        ((RatingBar) success.findViewById(R.id.ps_ratingBar)).setRating(4);
        success.findViewById(R.id.ps_submitRatingBtn).performClick();
        // The rating goes out in its own call, so the test waits for saveapprating before reading
        // it.
        waitUntil(() -> OperatorServer.lastCall("saveapprating") != null);
        assertEquals("4", OperatorServer.lastCall("saveapprating").optString("rating"));
    }

    @Test
    public void aPlanPickedInTheChooserGetsItsOwnTransactionForEachWay() {
        HomeActivity home = TestSupport.login(Pay.NUMBER);
        // The same check the recharge screen makes, run directly for 49 on Pay.NUMBER with the
        // user's common parameters.
        HashMap<String, String> params = APIUtils.getCommonParam(home.getSharedPreferences("user", 0));
        params.put("recharge_amount", "49");
        params.put("selected_mobile_no", Pay.NUMBER);
        new TaskVerifyRechargeAmount(home, home.getSharedPreferences("user", 0), params)
                .execute("https://www.carrier.example/apiv7/rechargenumber/quickrechargedetailswithgentr", 2, params);
        // For 49 the answer is a choice of plans, and the chooser dialog fragment appears on the
        // home screen.
        waitUntil(() -> TestSupport.fragment(home, "Dialog Fragment") instanceof TaskVerifyRechargeAmount.DFragment);
        Dialog chooser = ((TaskVerifyRechargeAmount.DFragment) TestSupport.fragment(home, "Dialog Fragment")).getDialog();
        RecyclerView plans = (RecyclerView) chooser.findViewById(R.id.product_plan_list);
        // Picks the second plan by clicking its benefit text.
        plans.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_product_benefit).performClick();
        chooser.findViewById(R.id.btn_proceed).performClick();
        PaymentOptionsActivity options = Pay.run(PaymentOptionsActivity.class);

        options.findViewById(R.id.payPrepaid).performClick();
        Pay.run(RechargePrepaidFragment.class);
        waitUntil(() -> OperatorState.otpFor(Pay.NUMBER) != null);
        // Opening the prepaid way sent a transaction request carrying the plan picked in the
        // chooser, 1797.
        assertEquals("1797", OperatorServer.lastCall("quickrechargedetailswithgentr").optString("plan_id"));
        options.findViewById(R.id.payCreditCard).performClick();
        PayCreditCardActivity card = Pay.run(PayCreditCardActivity.class);
        PayCreditCardActivityTest.payWithGoodCard(card, options);
        // The card payment reaches PayuServer under the portal transaction id in the card screen's
        // intent, with amount 49.
        assertEquals("49", PayuServer.payments.get(card.getIntent().getStringExtra("portal_transaction_id")).optString("amount"));
    }

    @Test
    public void theWaysShownFollowWhatThePlanAllows() {
        // One intent is reused; putExtra replaces a key already set, so the second screen sees
        // amount 10, allowed_prepaid "yes" and allowBankwithTr "no".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentOptionsActivity.class).putExtra("amount", "10");
        // allowed_prepaid "no" hides the prepaid way while net banking still shows.
        PaymentOptionsActivity bankOnly = Robolectric.buildActivity(PaymentOptionsActivity.class, intent.putExtra("allowed_prepaid", "no")).setup().get();
        assertEquals(View.GONE, bankOnly.findViewById(R.id.payPrepaid).getVisibility());
        assertEquals(View.VISIBLE, bankOnly.findViewById(R.id.payNetBanking).getVisibility());
        intent.putExtra("allowed_prepaid", "yes").putExtra("allowBankwithTr", "no");
        PaymentOptionsActivity prepaidOnly = Robolectric.buildActivity(PaymentOptionsActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, prepaidOnly.findViewById(R.id.payPrepaid).getVisibility());
        // allowBankwithTr "no" hides the saved cards.
        assertEquals(View.GONE, prepaidOnly.findViewById(R.id.paySavedCards).getVisibility());
    }

    @Test
    public void aPendingPaymentShowsTheDelayScreenAndAFailedOneTheRetry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentFailureActivity.class);
        // A pending status has no retry button, so the view lookup gives null.
        PaymentFailureActivity pending = Robolectric.buildActivity(PaymentFailureActivity.class, intent.putExtra("status", "pending")).setup().get();
        assertNull(pending.findViewById(R.id.btnBankPaymentFailed));
        // Same intent with status replaced by "false": the retry button exists, and clicking it
        // starts HomeActivity.
        PaymentFailureActivity failed = Robolectric.buildActivity(PaymentFailureActivity.class, intent.putExtra("status", "false")).setup().get();
        failed.findViewById(R.id.btnBankPaymentFailed).performClick();
        Pay.started(HomeActivity.class);
    }

    /** Waits for the dialog that holds this view, and returns the view. */
    private static View dialogView(int id) {
        // A later dialog replaces the latest one, so the wait also needs the id inside it, to end
        // on the dialog wanted.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void theWalletIsLinkedWithItsOtpAndItsPaymentIsDeclined() {
        PaymentOptionsActivity options = Pay.options(TestSupport.login(Pay.NUMBER), "10");
        options.findViewById(R.id.payWallet).performClick();
        ((EditText) dialogView(R.id.numberEdittextView)).setText(Pay.NUMBER);
        dialogView(R.id.sendOTP).performClick();
        ((EditText) dialogView(R.id.otpEdittextView)).setText(OperatorState.otpFor(Pay.NUMBER));
        dialogView(R.id.validate).performClick();
        dialogView(R.id.linkeoK).performClick();
        // After linking, the wallet button's label ends with its balance, ₹ 250.00.
        assertTrue(((TextView) options.findViewById(R.id.payWallet)).getText().toString().endsWith("(\u20B9 250.00)"));

        options.findViewById(R.id.payWallet).performClick();
        // A second click pays from the linked wallet, and the payment is declined with this
        // message.
        assertEquals("Your wallet payment was declined.", ((TextView) dialogView(R.id.error_messageId)).getText().toString());
    }
}
