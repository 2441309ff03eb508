/*
 * Drives the card payment screens end to end under Robolectric, with OperatorServer started before
 * each test and stopped after it. The static helpers pay, payWithGoodCard and typeDebitCard fill
 * the card forms and walk from the card entry through PaymentsActivity back to
 * PaymentOptionsActivity, and the other test classes in this package call them too. Each test logs
 * in, opens the options screen for an amount, picks a way to pay, then reads the result screen and
 * the calls recorded by OperatorServer and PayuServer. Runs expected to reach the success screen
 * first set PayuServer.paid to true; the same path without it ends on the failure screen.
 */
package com.talrimex.india.screens.Payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talrimex.india.R;
import com.talrimex.india.TestSupport;
import com.talrimex.india.screens.Home.HomeActivity;
import com.talrimex.india.screens.Home.PromoCodeActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import stub.operator.OperatorServer;
import stub.payu.PayuServer;

/** Card payment through PayU: the card checks, the status update, the gateway and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class PayCreditCardActivityTest {

    /**
     * Computed once when the class loads as the current year plus one, so a card given this year
     * is not yet expired in whatever year the tests run.
     */
    private static final String NEXT_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);

    @Before
    public void start() throws Exception {
        // Started here and stopped in stop(), so each test runs against its own server start.
        TestSupport.startServer();
    }

    @After
    public void stop() {
        OperatorServer.stop();
    }

    /** Types the card and clicks pay. */
    static void pay(Activity card, String number, String month, String year) {
        ((EditText) card.findViewById(R.id.txtCreditCardHolderName)).setText("Asha Rao");
        ((EditText) card.findViewById(R.id.txtCreditCardNumber)).setText(number);
        ((EditText) card.findViewById(R.id.txtCreditCardMonth)).setText(month);
        ((EditText) card.findViewById(R.id.txtCreditCardYear)).setText(year);
        ((EditText) card.findViewById(R.id.txtCreditCardCVV)).setText("123");
        // Every field is filled before the click, so the screen's checks see the whole form. pay
        // asserts nothing itself; callers check the error views or the next screen.
        card.findViewById(R.id.rechargeCreditPaymentButton).performClick();
    }

    /** Pays with a good card, through the status update and the gateway, back to the options screen. */
    static void payWithGoodCard(PayCreditCardActivity card, PaymentOptionsActivity options) {
        // The number used as the good card throughout these tests, with an expiry in December of
        // NEXT_YEAR.
        pay(card, "4111111111111111", "12", NEXT_YEAR);
        // The click is expected to start the gateway screen, and the helper waits until that
        // screen is finishing before stepping back.
        PaymentsActivity gateway = Pay.run(PaymentsActivity.class);
        TestSupport.waitUntil(gateway::isFinishing);
        // Steps back in stack order: from the gateway to the card screen first, then from the card
        // screen to the options screen.
        Pay.back(gateway, card, 100);
        Pay.back(card, options, 200);
    }

    /** Picks the card's name from the screen's menu, once it has one, and types the card. */
    static void typeDebitCard(PayDebitCardActivity card, int name) {
        // The bank menu may not be ready at first, so the name field is clicked again on each poll
        // until a popup menu exists.
        TestSupport.waitUntil(() -> {
            card.findViewById(R.id.txtDebitCardName).performClick();
            return ShadowPopupMenu.getLatestPopupMenu() != null;
        });
        PopupMenu names = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the menu's own click listener for the item at position name, as a tap on it would;
        // name counts from 0 for the first item.
        shadowOf(names).getOnMenuItemClickListener().onMenuItemClick(names.getMenu().getItem(name));
        ((EditText) card.findViewById(R.id.txtDebitCardHolderName)).setText("Asha Rao");
        ((EditText) card.findViewById(R.id.txtDebitCardNumber)).setText("5555555555554444");
        ((EditText) card.findViewById(R.id.txtDebitCardMonth)).setText("12");
        ((EditText) card.findViewById(R.id.txtDebitCardYear)).setText(NEXT_YEAR);
        ((EditText) card.findViewById(R.id.txtDebitCardCVV)).setText("123");
    }

    @Test
    public void aBadCardIsRefusedAndAGoodOneIsDeclinedUnlessTheGatewayPays() {
        HomeActivity home = TestSupport.login(Pay.NUMBER);
        PaymentOptionsActivity options = Pay.options(home, "10");
        // The credit card way from the options opened for amount 10.
        options.findViewById(R.id.payCreditCard).performClick();
        PayCreditCardActivity card = Pay.run(PayCreditCardActivity.class);
        // Only the last digit differs from the good card number, and the screen is expected to
        // show the number error.
        pay(card, "4111111111111112", "12", NEXT_YEAR);
        assertEquals(View.VISIBLE, card.findViewById(R.id.txtCreditCardNumberError).getVisibility());
        // A valid number with an expiry already past, so the expiry error shows instead.
        pay(card, "4111111111111111", "01", "2020");
        assertEquals(View.VISIBLE, card.findViewById(R.id.txtCreditCardExpiryError).getVisibility());
        // Neither refused card reached the status update: no quickupdatetransactionstatusinfo call
        // is recorded yet.
        assertNull(OperatorServer.lastCall("quickupdatetransactionstatusinfo"));

        payWithGoodCard(card, options);
        // The good card does send the status update, and it names PayU as the gateway.
        assertEquals("PayU", OperatorServer.lastCall("quickupdatetransactionstatusinfo").optString("pg_name"));
        // Before PayuServer.paid is set, this run is expected to end on the failure screen.
        Pay.run(PaymentFailureActivity.class);

        // From here the gateway reports a payment, and a second amount, 25, takes the same path.
        PayuServer.paid = true;
        options = Pay.options(home, "25");
        options.findViewById(R.id.payCreditCard).performClick();
        payWithGoodCard(Pay.run(PayCreditCardActivity.class), options);
        PaymentSuccessActivity success = Pay.run(PaymentSuccessActivity.class);
        assertEquals("25", ((TextView) success.findViewById(R.id.ps_rechargeAmount)).getText().toString());
        // The first payment of a test is looked up as PTR1001 elsewhere in this file; this second
        // one is expected as PTR1002.
        assertEquals("PTR1002", ((TextView) success.findViewById(R.id.ps_rechargeSuccessTransactionId)).getText().toString());
    }

    @Test
    public void aCopiedPromoCodeGoesWithThePaymentAndShowsOnSuccess() {
        HomeActivity home = TestSupport.login(Pay.NUMBER);
        // The tag follows the form a FragmentPagerAdapter gives its pages, so ":1" is the promo
        // pager's second page, whose copy button is clicked.
        PromoCodeActivity promo = Robolectric.buildActivity(PromoCodeActivity.class).setup().get();
        promo.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_promo_id + ":1").getView()
                .findViewById(R.id.promo_copy_btn_id).performClick();
        PayuServer.paid = true;
        PaymentOptionsActivity options = Pay.options(home, "10");
        options.findViewById(R.id.payCreditCard).performClick();
        payWithGoodCard(Pay.run(PayCreditCardActivity.class), options);
        // The copied code goes out with the payment's status update, together with an offer amount
        // of 1.00 on this 10 payment.
        assertEquals("DATA10", OperatorServer.lastCall("quickupdatetransactionstatusinfo").optString("coupon_code"));
        assertEquals("1.00", OperatorServer.lastCall("quickupdatetransactionstatusinfo").optString("offer_amount"));
        PaymentSuccessActivity success = Pay.run(PaymentSuccessActivity.class);
        // The success screen shows the promo section only when a code was applied.
        assertEquals(View.VISIBLE, success.findViewById(R.id.ps_section_promo_applied).getVisibility());
        assertEquals("DATA10", ((TextView) success.findViewById(R.id.ps_promoCode)).getText().toString());
    }

    @Test
    public void aDebitCardOfTheChosenBankGoesToTheGateway() {
        PaymentOptionsActivity options = Pay.options(TestSupport.login(Pay.NUMBER), "10");
        options.findViewById(R.id.payDebitCard).performClick();
        PayDebitCardActivity card = Pay.run(PayDebitCardActivity.class);
        // Position 1, the second name in the bank menu.
        typeDebitCard(card, 1);
        card.findViewById(R.id.rechargeDebitPaymentButton).performClick();
        PaymentsActivity gateway = Pay.run(PaymentsActivity.class);
        TestSupport.waitUntil(gateway::isFinishing);
        // The number typed by typeDebitCard reaches PayuServer as ccnum under the first
        // transaction's id.
        assertEquals("5555555555554444", PayuServer.payments.get("PTR1001").optString("ccnum"));
        Pay.back(gateway, card, 100);
        Pay.back(card, options, 200);
        // PayuServer.paid is not set in this test, so the result is the failure screen.
        Pay.run(PaymentFailureActivity.class);
    }
}
