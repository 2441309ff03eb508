/*
 * Tests saving a card during a payment and paying with it later from SavedCardsActivity. On the
 * default gateway PayuServer keeps the card under a token, and the next payment sends that token
 * with the CVV typed in the list. On the gateway "belretia" the debit card's save goes through the
 * SDK's login fragment and an OTP from PaymentServer, and the card is then listed. stop() stops
 * OperatorServer and calls Pay.noSdkClient() after every test, while PaymentServer is started only
 * in the test that uses it.
 */
package com.talrimex.india.screens.Payment;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.screens.Home.HomeActivity;

import java.util.Calendar;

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

/** A card saved with a payment, paid with again from the saved cards with its CVV; on the SDK gateway, once the user signed in to it. */
@RunWith(RobolectricTestRunner.class)
public class SavedCardsActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() throws Exception {
        OperatorServer.stop();
        Pay.noSdkClient();
    }

    @Test
    public void aCardSavedWithAPaymentPaysAgainWithItsCvv() {
        HomeActivity home = TestSupport.login(Pay.NUMBER);
        PaymentOptionsActivity options = Pay.options(home, "10");
        options.findViewById(R.id.payCreditCard).performClick();
        PayCreditCardActivity card = Pay.run(PayCreditCardActivity.class);
        // The save box is ticked and the card given a label before it is paid.
        card.findViewById(R.id.saveCreditCard).performClick();
        ((EditText) card.findViewById(R.id.creditCardSavedCardLabel)).setText("My Visa");
        PayCreditCardActivityTest.pay(card, "4111111111111111", "12", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PaymentsActivity gateway = Pay.run(PaymentsActivity.class);
        waitUntil(gateway::isFinishing);
        // PayuServer holds the user's cards under the number with a domain suffix; the first
        // card's token is kept to compare with the second payment.
        String token = PayuServer.cards(Pay.NUMBER + "@operator.example").get(0).optString("card_token");

        options = Pay.options(home, "25");
        options.findViewById(R.id.paySavedCards).performClick();
        SavedCardsActivity saved = Pay.run(SavedCardsActivity.class);
        // The first row of the list, the card just saved.
        View row = ((RecyclerView) saved.findViewById(R.id.savedCardListItem)).getChildAt(0);
        // The row is selected before its CVV is typed.
        row.findViewById(R.id.saved_card_row).performClick();
        ((EditText) row.findViewById(R.id.savedCardCVV)).setText("123");
        saved.findViewById(R.id.rechargeSavedPaymentButtonPaymentButton).performClick();
        // The second payment's gateway screen, waited on until it finishes.
        waitUntil(Pay.run(PaymentsActivity.class)::isFinishing);
        // The second payment, PTR1002, carries the saved token instead of a card number, along
        // with the CVV from the row.
        assertEquals(token, PayuServer.payments.get("PTR1002").optString("store_card_token"));
        assertEquals("123", PayuServer.payments.get("PTR1002").optString("ccvv"));
    }

    /** A view of the SDK's login dialog, once it shows one with this id. */
    private static View loginView(AppCompatActivity activity, int id) {
        // The login fragment, its view and the id inside it may all come after the click, so each
        // is checked on every poll before the lookup is made again for the return.
        waitUntil(() -> {
            Fragment login = activity.getSupportFragmentManager().findFragmentByTag("login_fragment");
            return login != null && login.getView() != null && login.getView().findViewById(id) != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag("login_fragment").getView().findViewById(id);
    }

    @Test
    public void onTheSdkGatewayTheUserSignsInToSaveACardAndItIsListed() throws Exception {
        // Only this test uses PaymentServer; the gateway is switched before login so the
        // transactions opened go to it.
        PaymentServer.start();
        Pay.noSdkClient();
        OperatorState.gateway("belretia");
        HomeActivity home = TestSupport.login(Pay.NUMBER);
        PaymentOptionsActivity options = Pay.options(home, "10");
        options.findViewById(R.id.payDebitCard).performClick();
        PayDebitCardActivity card = Pay.run(PayDebitCardActivity.class);
        // Position 0, the first bank in the menu.
        PayCreditCardActivityTest.typeDebitCard(card, 0);
        card.findViewById(R.id.saveDebitCard).performClick();
        ((EditText) card.findViewById(R.id.debitCardSavedCardLabel)).setText("My card");
        card.findViewById(R.id.rechargeDebitPaymentButton).performClick();

        // the SDK's login flow for the user's number: the OTP it sends is typed
        loginView(card, R.id.btn_send_otp).performClick();
        // The OTP is read from PaymentServer only once it has issued one for the number.
        waitUntil(() -> PaymentServer.otp(Pay.NUMBER) != null);
        ((EditText) loginView(card, R.id.edit_otp)).setText(PaymentServer.otp(Pay.NUMBER));
        loginView(card, R.id.btn_submit_otp).performClick();
        // The payment fails, yet the card stays saved: the saved list below holds it.
        Pay.run(PaymentFailureActivity.class);

        options = Pay.options(home, "25");
        options.findViewById(R.id.paySavedCards).performClick();
        SavedCardsActivity saved = Pay.run(SavedCardsActivity.class);
        RecyclerView cards = (RecyclerView) saved.findViewById(R.id.savedCardListItem);
        // The adapter is set after the screen opens, so the count is read once it exists.
        waitUntil(() -> cards.getAdapter() != null);
        assertEquals(1, cards.getAdapter().getItemCount());
    }
}
