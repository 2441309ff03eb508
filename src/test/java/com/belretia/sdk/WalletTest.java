/*
 * Checks money moving through the wallet of a signed-in account via the SDK client: loading,
 * paying, a charge and its cancel, and cashout to a bank account. After each step the balance is
 * read back as a two-decimal string. Every assertion therefore depends on the amounts moved before
 * it.
 */
package com.belretia.sdk;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.profile.Wallet;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WalletTest extends Sdk {


    /**
     * Reads the wallet balance through the client and returns its value string, for example
     * "200.00" right after a load of 200.
     */
    private String balance() {
        Outcome<Amount> balance = new Outcome<>();
        client.getWalletBalance(balance);
        return balance.value().getValue();
    }

    @Test
    public void loadPayChargeAndCancel() {
        signIn("9876543210");
        assertEquals("0.00", balance());
        loadWallet("200");
        assertEquals("200.00", balance());

        Outcome<PaymentResponse> paid = new Outcome<>();
        client.makePayment(new Amount("50"), "KEY1", "B1", paid);
        paid.value();
        Outcome<Wallet> charge = new Outcome<>();
        client.getWallet("{\"amount\":{\"value\":\"30\",\"currency\":\"INR\"}}", charge);
        assertEquals("SUCCESS", field(charge.value(), "status"));
        // The 200 loaded, minus the 50 payment and the 30 charge, leaves 120.00.
        assertEquals("120.00", balance());
        String id = field(charge.value(), "transactionId");
        Outcome<Wallet> cancelled = new Outcome<>();
        client.getWalletById("{\"transactionId\":\"" + id + "\"}", cancelled);
        assertEquals("CANCELLED", field(cancelled.value(), "status"));
        // Cancelling the charge puts its 30 back: 120 + 30 = 150.00.
        assertEquals("150.00", balance());
        Outcome<PaymentResponse> tooMuch = new Outcome<>();
        client.makePayment(new Amount("500"), "KEY1", "B2", tooMuch);
        // 500 is more than the 150 left, so the payment is refused.
        assertEquals("Insufficient balance.", tooMuch.error());
    }

    @Test
    public void cashout() {
        CashoutInfo info = new CashoutInfo(new Amount("100"), "001234567890", "Asha Rao", "ICIC0001234");
        Outcome<PaymentResponse> incomplete = new Outcome<>();
        // These two refusals are expected even before any sign-in: an empty name and, below, an
        // amount of 0.
        client.cashout(new CashoutInfo(new Amount("100"), "001234567890", "", "ICIC0001234"), incomplete);
        assertTrue(incomplete.error().startsWith("Please make sure amount, accountNo"));
        Outcome<PaymentResponse> zero = new Outcome<>();
        client.cashout(new CashoutInfo(new Amount("0"), "001234567890", "Asha Rao", "ICIC0001234"), zero);
        assertEquals("Amount should be greater than 0", zero.error());

        signIn("9876543210");
        Outcome<CitrusResponse> saved = new Outcome<>();
        client.confirmCashout(info, saved);
        saved.value();
        Outcome<CashoutInfo> savedInfo = new Outcome<>();
        client.getCashoutInfo(savedInfo);
        JsonObject account = new Gson().toJsonTree(savedInfo.value()).getAsJsonObject();
        assertEquals("ICIC0001234", account.get("ifscCode").getAsString());
        Outcome<PaymentResponse> empty = new Outcome<>();
        client.cashout(info, empty);
        // The bank account is saved but the wallet still holds 0, so a cashout of 100 fails.
        assertEquals("Insufficient balance.", empty.error());

        loadWallet("150");
        Outcome<PaymentResponse> sent = new Outcome<>();
        client.cashout(info, sent);
        assertTrue(sent.value().toString().contains("Sent to account 001234567890"));
        // The 150 loaded minus the 100 sent leaves 50.00.
        assertEquals("50.00", balance());
    }
}
