package com.talrimex.india.screens.Payment;

import static com.talrimex.india.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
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
import stub.payu.PayuServer;

/** A card saved with a payment, paid with again from the saved cards with its CVV. */
@RunWith(RobolectricTestRunner.class)
public class SavedCardsActivityTest {

    @Before
    public void start() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    @Test
    public void aCardSavedWithAPaymentPaysAgainWithItsCvv() {
        HomeActivity home = TestSupport.login(Pay.NUMBER);
        PaymentOptionsActivity options = Pay.options(home, "10");
        options.findViewById(R.id.payCreditCard).performClick();
        PayCreditCardActivity card = Pay.run(PayCreditCardActivity.class);
        card.findViewById(R.id.saveCreditCard).performClick();
        ((EditText) card.findViewById(R.id.creditCardSavedCardLabel)).setText("My Visa");
        PayCreditCardActivityTest.pay(card, "4111111111111111", "12", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PaymentsActivity gateway = Pay.run(PaymentsActivity.class);
        waitUntil(gateway::isFinishing);
        String token = PayuServer.cards(Pay.NUMBER + "@operator.example").get(0).optString("card_token");

        options = Pay.options(home, "25");
        options.findViewById(R.id.paySavedCards).performClick();
        SavedCardsActivity saved = Pay.run(SavedCardsActivity.class);
        View row = ((RecyclerView) saved.findViewById(R.id.savedCardListItem)).getChildAt(0);
        row.findViewById(R.id.saved_card_row).performClick();
        ((EditText) row.findViewById(R.id.savedCardCVV)).setText("123");
        saved.findViewById(R.id.rechargeSavedPaymentButtonPaymentButton).performClick();
        waitUntil(Pay.run(PaymentsActivity.class)::isFinishing);
        assertEquals(token, PayuServer.payments.get("PTR1002").optString("store_card_token"));
    }
}
