/*
 * Checks card BIN lookup through two client calls, getBinDetails and getCardBin. It runs them on
 * new cards and on a card read back from the signed-in user's wallet. The bin helper reduces
 * either outcome to one string: the response's toString on success, or the error message
 * otherwise. That lets each case be a single assertEquals.
 */
package com.belretia.sdk;

import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusResponse;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class BinLookupTest extends Sdk {


    /**
     * When authorized is true the helper uses getCardBin, and otherwise getBinDetails. done()
     * waits for the answer before either branch of the result is read.
     */
    private String bin(CardOption card, boolean authorized) {
        Outcome<BinServiceResponse> outcome = new Outcome<>();
        if (authorized) {
            client.getCardBin(card, outcome);
        } else {
            client.getBinDetails(card, outcome);
        }
        return outcome.done() ? outcome.value().toString() : outcome.error();
    }

    @Test
    public void binOfNewAndSavedCards() {
        assertEquals("VISA debit card of Sandbox Bank, IN", bin(PaymentOptionsTest.card("4111111111111111"), false));
        assertEquals("MASTER_CARD credit card of Sandbox Bank, IN", bin(PaymentOptionsTest.card("5555555555554444"), true));
        // A number that PaymentServer does not recognise and a six-digit number both produce the
        // same lookup error.
        assertEquals("Unable to get BIN Details", bin(PaymentOptionsTest.card("4012001037141112"), false));
        assertEquals("Unable to get BIN Details", bin(PaymentOptionsTest.card("411111"), true));

        signIn("9876543210");
        Outcome<CitrusResponse> saved = new Outcome<>();
        client.saveCard(PaymentOptionsTest.card("5555555555554444"), saved);
        saved.value();
        Outcome<List<PaymentOption>> wallet = new Outcome<>();
        client.getWallet(wallet);
        CardOption savedCard = (CardOption) wallet.value().get(0);
        // The saved, masked card is accepted by getBinDetails, but getCardBin refuses saved
        // payment options.
        assertEquals("MASTER_CARD credit card of Sandbox Bank, IN", bin(savedCard, false));
        assertEquals("This API does not support saved payment options.", bin(savedCard, true));
    }
}
