/*
 * Tests net banking twice: on the default gateway, where a bank tile goes through PaymentsActivity
 * to PayuServer, and with OperatorState switched to the gateway "belretia". On that second gateway
 * a bank choice and a card both end on the failure screen until PaymentServer.paid is set. start()
 * brings up both OperatorServer and PaymentServer, and Pay.noSdkClient() runs in both start() and
 * stop(), around every test.
 */
package com.talrimex.india.screens.Payment;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.screens.Home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.operator.OperatorServer;
import stub.operator.OperatorState;
import stub.payment.PaymentServer;
import stub.payu.PayuServer;

/** Net banking through PayU, and the SDK's gateway (CitrusClient.simpliPay) for a transaction that goes there. */
@RunWith(RobolectricTestRunner.class)
public class PayNetBankingActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
        PaymentServer.start();
        Pay.noSdkClient();
    }

    @After
    public void stop() throws Exception {
        OperatorServer.stop();
        Pay.noSdkClient();
    }

    @Test
    public void theStateBankTilePaysThroughPayu() {
        PaymentOptionsActivity options = Pay.options(TestSupport.login(Pay.NUMBER), "10");
        options.findViewById(R.id.payNetBanking).performClick();
        PayNetBankingActivity banking = Pay.run(PayNetBankingActivity.class);
        banking.findViewById(R.id.stateBankNetBanking).performClick();
        PaymentsActivity gateway = Pay.run(PaymentsActivity.class);
        waitUntil(gateway::isFinishing);
        // The State Bank tile sends bank code SBIB in the first transaction's payment.
        assertEquals("SBIB", PayuServer.payments.get("PTR1001").optString("bankcode"));
        Pay.back(gateway, banking, 100);
        Pay.back(banking, options, 200);
        Pay.run(PaymentFailureActivity.class);
    }

    @Test
    public void theSdkGatewayDeclinesNetBankingAndCardsUnlessPaid() throws Exception {
        // Set before login, so the transactions opened below carry this gateway instead of PayU.
        OperatorState.gateway("belretia");
        HomeActivity home = TestSupport.login(Pay.NUMBER);
        PaymentOptionsActivity options = Pay.options(home, "10");
        options.findViewById(R.id.payNetBanking).performClick();
        PayNetBankingActivity banking = Pay.run(PayNetBankingActivity.class);
        // The tiles are clicked only once the other-bank view has a listener, the sign used here
        // that the screen has set up its banks.
        waitUntil(() -> banking.findViewById(R.id.netBankingOtherBank).hasOnClickListeners());
        banking.findViewById(R.id.hdfcBankNetBanking).performClick();
        Pay.run(PaymentFailureActivity.class);
        // The status update names a gateway other than PayU for this transaction.
        assertEquals("Citrus", OperatorServer.lastCall("quickupdatetransactionstatusinfo").optString("pg_name"));
        options = Pay.options(home, "49");
        options.findViewById(R.id.payCreditCard).performClick();
        PayCreditCardActivity card = Pay.run(PayCreditCardActivity.class);
        // a card saved on this gateway is not asked PayU's one-tap question
        card.findViewById(R.id.saveCreditCard).performClick();
        ((EditText) card.findViewById(R.id.creditCardSavedCardLabel)).setText("My Visa");
        PayCreditCardActivityTest.pay(card, "4111111111111111", "12", "2099");
        // No AlertDialog follows the saved card here; on the default gateway
        // SavedCardsActivityTest has to answer one.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Pay.run(PaymentFailureActivity.class);

        // With PaymentServer.paid set, the same bank choice for 25 ends on the success screen.
        PaymentServer.paid = true;
        options = Pay.options(home, "25");
        options.findViewById(R.id.payNetBanking).performClick();
        PayNetBankingActivity paid = Pay.run(PayNetBankingActivity.class);
        // Same wait as above, on the new screen.
        waitUntil(() -> paid.findViewById(R.id.netBankingOtherBank).hasOnClickListeners());
        paid.findViewById(R.id.hdfcBankNetBanking).performClick();
        Pay.run(PaymentSuccessActivity.class);
    }
}
