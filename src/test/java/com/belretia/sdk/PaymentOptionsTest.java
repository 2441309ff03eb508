/*
 * Checks the merchant's payment options and the signed-in user's saved cards. It fetches the
 * options, saves cards with either save call, reads them back masked, looks up their details, and
 * deletes them by card or by saved option. The card helper builds the debit card used across the
 * test classes, with a fixed holder, CVV and expiry so that only the number varies.
 */
package com.belretia.sdk;

import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.DebitCardOption;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.payment.PaymentType;
import com.belretia.sdk.response.CitrusResponse;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PaymentOptionsTest extends Sdk {


    /**
     * Other test classes call this helper. Changing the CVV here changes what they send, and
     * PaymentTest looks for cvv 123 in the recorded calls.
     */
    static DebitCardOption card(String number) {
        return new DebitCardOption("Asha Rao", number, "123", Month.getMonth("05"), Year.getYear("2039"));
    }

    @Test
    public void merchantOptionsAndSavedCards() {
        Outcome<MerchantPaymentOption> options = new Outcome<>();
        client.getMerchantPaymentOptions(options);
        MerchantPaymentOption merchant = options.value();
        assertTrue(merchant.getDebitCardSchemeSet().contains(CardOption.CardScheme.RUPAY));
        assertEquals("CID002", merchant.getNetbankingOptionList().get(1).getBankCID());
        // After the fetch above, getMerchantPaymentOption is expected to return that same object
        // for a PG payment.
        assertSame(merchant, client.getMerchantPaymentOption(new PaymentType.PGPayment(null, null, null)));

        Outcome<List<PaymentOption>> notSignedIn = new Outcome<>();
        client.getWallet(notSignedIn);
        // Without a token, getWallet reports this error instead of a list.
        assertEquals("Have you Signed In? Token not found!!!", notSignedIn.error());

        signIn("9876543210");
        Outcome<CitrusResponse> saved = new Outcome<>();
        client.savePaymentOption(card("4111111111111111"), saved);
        assertEquals(CitrusResponse.Status.SUCCESSFUL, saved.value().getStatus());
        Outcome<List<PaymentOption>> wallet = new Outcome<>();
        client.getWallet(wallet);
        CardOption savedCard = (CardOption) wallet.value().get(0);
        // A saved card comes back masked, keeping the first six and last four digits with X in
        // between, and its scheme is reported as VISA for this number.
        assertEquals("411111XXXXXX1111", savedCard.getCardNumber());
        assertEquals(CardOption.CardScheme.VISA, savedCard.getCardScheme());
        assertEquals("9876543210", client.getCurrentUser().getMobileNo());
    }

    @Test
    public void saveAndDeleteCards() {
        signIn("9876543210");
        Outcome<CitrusResponse> invalid = new Outcome<>();
        // This number differs from the valid VISA number only in its last digit, and it is
        // rejected as invalid.
        client.savePaymentOption(card("4111111111111112"), invalid);
        assertEquals("Invalid card number.", invalid.error());
        for (String number : new String[]{"4111111111111111", "5555555555554444"}) {
            Outcome<CitrusResponse> saved = new Outcome<>();
            client.saveCard(card(number), saved);
            saved.value();
        }
        Outcome<List<PaymentOption>> wallet = new Outcome<>();
        client.getWalletPaymentOptions(wallet);
        List<PaymentOption> cards = wallet.value();
        assertEquals(2, cards.size());
        Outcome<OptionDetails> details = new Outcome<>();
        // The details of the second saved card must contain its number in masked form.
        client.getPaymentDetails(cards.get(1), details);
        assertTrue(details.value().toString().contains("555555XXXXXX4444"));

        Outcome<CitrusResponse> deleted = new Outcome<>();
        // The first card is deleted by its full number and the second through its wallet entry.
        // Deleting that entry a second time then finds no such option.
        client.deleteCard(card("4111111111111111"), deleted);
        deleted.value();
        Outcome<CitrusResponse> deletedByToken = new Outcome<>();
        client.deleteSavedOption(cards.get(1), deletedByToken);
        deletedByToken.value();
        Outcome<CitrusResponse> again = new Outcome<>();
        client.deleteSavedOption(cards.get(1), again);
        assertEquals("No such payment option.", again.error());
        Outcome<List<PaymentOption>> empty = new Outcome<>();
        client.getWalletPaymentOptions(empty);
        // Once every card is removed, the wallet value is null rather than an empty list.
        assertNull(empty.value());
    }
}
