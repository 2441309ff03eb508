/*
 * Tests paying an itemised bill from the account screens, either from the prepaid balance with an
 * OTP or by card. After a card payment, an OTP and an e-mail are asked before the bill is sent.
 * itemised builds the payment options screen directly, with the extras the account screen would
 * give. Pay.run follows each started screen in turn.
 */
package com.talrimex.india.screens.Payment;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.db.DBService;
import com.talrimex.india.screens.Home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.operator.OperatorServer;
import stub.operator.OperatorState;
import stub.payu.PayuServer;

/** An itemised bill bought from my account: paid from the balance, or by card and then sent with an OTP. */
@RunWith(RobolectricTestRunner.class)
public class ItemisedPaymentSuccessActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    /** The payment options as my account's itemised bill opens them. */
    private static PaymentOptionsActivity itemised(Activity home) {
        // Extras as the itemised bill sets them: screen_type MyAccItemised, amount 50, balance and
        // bank payment allowed, gateway payu.
        Intent intent = new Intent(home, PaymentOptionsActivity.class).putExtra("screen_type", "MyAccItemised")
                .putExtra("allowed_prepaid", "yes").putExtra("allowBank", "yes").putExtra("recharge_amount", "50")
                .putExtra("selected_mobile_no", Pay.NUMBER).putExtra("email_id", "asha@mail.example").putExtra("gateway_type", "payu");
        return Robolectric.buildActivity(PaymentOptionsActivity.class, intent).setup().get();
    }

    @Test
    public void theBillIsPaidFromTheBalanceWithTheOtp() {
        HomeActivity home = TestSupport.login(Pay.NUMBER);
        itemised(home).findViewById(R.id.payPrepaid).performClick();
        // The balance button starts the prepaid OTP screen, which Pay.run builds from its intent.
        RechargePrepaidFragment prepaid = Pay.run(RechargePrepaidFragment.class);
        ((EditText) prepaid.findViewById(R.id.recharge_pre_paid_otp)).setText(OperatorState.otpFor(Pay.NUMBER));
        prepaid.findViewById(R.id.recharePaymentPrepaidButton).performClick();
        // The screen finishes once the payment is through, so the toast and the balance are read
        // only after that.
        waitUntil(prepaid::isFinishing);
        assertEquals("Your itemised bill was sent to asha@mail.example.", ShadowToast.getTextOfLatestToast());
        // The locally stored balance of the login number is updated to 77.79 after the payment.
        assertEquals("77.79", DBService.getInstance(home).getCustomerNumbers(null).get(0).getBal());
    }

    @Test
    public void aBillPaidByCardIsSentWithTheOtp() {
        // PayuServer is set to report the card payment as paid, so the flow goes on to the success
        // screen.
        PayuServer.paid = true;
        PaymentOptionsActivity options = itemised(TestSupport.login(Pay.NUMBER));
        options.findViewById(R.id.payCreditCard).performClick();
        // Reuses the card steps of PayCreditCardActivityTest, passing the options screen along
        // with the card screen.
        PayCreditCardActivityTest.payWithGoodCard(Pay.run(PayCreditCardActivity.class), options);
        ItemisedPaymentSuccessActivity paid = Pay.run(ItemisedPaymentSuccessActivity.class);
        // The success screen sends an OTP to the login number by itself; the toast marks that
        // otpFor can now read it.
        waitUntil(() -> ("An OTP was sent to " + Pay.NUMBER + ".").equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) paid.findViewById(R.id.enter_mail_id)).setText("asha@mail.example");
        ((EditText) paid.findViewById(R.id.enter_otp)).setText(OperatorState.otpFor(Pay.NUMBER));
        paid.findViewById(R.id.submit).performClick();
        // The invoice URL ends with the first key of PayuServer's payments map.
        assertEquals("http://bills.example/V1/itemisedbill?id=" + PayuServer.payments.keySet().iterator().next(),
                Pay.started(PaymentSuccessActivity.class).getStringExtra("invoice_url"));
    }
}
