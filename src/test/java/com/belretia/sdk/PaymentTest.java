/*
 * Sends payments through simpliPay and makePayment and checks how PaymentServer's answers reach
 * the callback. bill builds a PaymentBill from JSON with fixed transaction fields and a chosen
 * amount, and BillsAndPricingTest reuses it. PaymentServer.paid decides whether a well-formed
 * gateway payment succeeds. Wallet payments are checked only for the ways they are refused.
 */
package com.belretia.sdk;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.NetbankingOption;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentType.PGPayment;
import com.belretia.sdk.profile.Wallet;
import com.belretia.sdk.response.PaymentResponse;

import org.junit.Test;

import stub.payment.PaymentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PaymentTest extends Sdk {

    private final CitrusUser user = new CitrusUser("9876543210@app.example", "9876543210");

    /** A bill as the payment screens build it. */
    static PaymentBill bill(String value) {
        // The amount is placed into the JSON text as given, so it must be a plain number string
        // for the JSON to parse.
        return PaymentBill.fromJSON("{\"merchantTxnId\":\"T1\",\"requestSignature\":\"5f2a\",\"merchantAccessKey\":\"KEY1\","
                + "\"returnUrl\":\"https://app.example/r\",\"notifyUrl\":\"https://app.example/r\","
                + "\"amount\":{\"value\":\"" + value + "\",\"currency\":\"INR\"},\"customParameters\":{\"platform\":\"mobile\"}}");
    }

    @Test
    public void cardAndNetbankingPayments() {
        Outcome<TransactionResponse> declined = new Outcome<>();
        client.simpliPay(new PGPayment(bill("100"), PaymentOptionsTest.card("4111111111111111"), user), declined);
        // Before paid is set, a valid card payment is declined. The recorded request must contain
        // the card's CVV.
        assertEquals("Transaction declined by the bank.", declined.error());
        assertTrue(PaymentServer.calls.toString().contains("\"cvv\":\"123\""));

        // paid is a static flag on PaymentServer, and it is set before every later payment in this
        // test. Those payments therefore succeed or fail on their own details.
        PaymentServer.paid = true;
        Outcome<TransactionResponse> paid = new Outcome<>();
        client.simpliPay(new PGPayment(bill("100"), new NetbankingOption("HDFC Bank", "CID002"), user), paid);
        assertTrue(paid.value().isSuccessful());
        Outcome<TransactionResponse> unknownBank = new Outcome<>();
        // The bank code CID999 is rejected with the invalid-details message.
        client.simpliPay(new PGPayment(bill("100"), new NetbankingOption("Other Bank", "CID999"), user), unknownBank);
        assertEquals("Invalid payment details.", unknownBank.error());
        Outcome<TransactionResponse> noBill = new Outcome<>();
        // An empty bill JSON is treated as a payment with no bill.
        client.simpliPay(new PGPayment(PaymentBill.fromJSON("{}"), new NetbankingOption("HDFC Bank", "CID002"), user), noBill);
        assertEquals("The payment has no bill, payment option or user.", noBill.error());
    }

    @Test
    public void walletPaymentsAreDeclined() {
        Outcome<PaymentResponse> notSignedIn = new Outcome<>();
        client.makePayment(new Amount("50"), "KEY1", "B1", notSignedIn);
        assertEquals("Please login with full scope to use this feature.", notSignedIn.error());
        Outcome<PaymentResponse> zero = new Outcome<>();
        // Even without a sign-in, the zero amount gets the amount message rather than the login
        // message. So the amount is checked before the full-scope token.
        client.makePayment(new Amount("0"), "KEY1", "B1", zero);
        assertEquals("Amount should be greater than 0", zero.error());

        signIn("9876543210");
        Outcome<PaymentResponse> declined = new Outcome<>();
        client.makePayment(new Amount("50"), "KEY1", "B1", declined);
        assertEquals("Transaction declined.", declined.error());
        Outcome<Wallet> charge = new Outcome<>();
        // getWallet with a JSON charge ends in the same declined message as makePayment.
        client.getWallet("{\"amount\":{\"value\":\"50\",\"currency\":\"INR\"}}", charge);
        assertEquals("Transaction declined.", charge.error());
    }
}
