/*
 * Checks bill creation and dynamic pricing through CitrusClient against PaymentServer. It covers a
 * merchant bill with a two-decimal amount, a prepaid bill that first needs a full-scope sign-in,
 * and a pricing offer chosen by rule name. It also covers the fallbacks for an unknown rule and a
 * missing bill. Each call receives an Outcome, whose value() or error() waits for the answer and
 * fails the test on the other result.
 */
package com.belretia.sdk;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CitrusPrepaidBill;
import com.belretia.sdk.dynamicPricing.DynamicPricingRequestType;
import com.belretia.sdk.dynamicPricing.DynamicPricingResponse;
import com.belretia.sdk.payment.PaymentBill;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;

import stub.payment.PaymentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BillsAndPricingTest extends Sdk {

    static final String BILL_URL = "https://sandbox.belretia.example/merchant/bill";

    @Test
    public void merchantAndPrepaidBills() throws Exception {
        Outcome<PaymentBill> bill = new Outcome<>();
        // The amount 99.5 is expected back as "99.50", the two decimals that the "#.00" pattern
        // describes.
        client.createPaymentBill(BILL_URL, new Amount("99.5"), "#.00", bill);
        JSONObject json = bill.value().toJSONObject();
        assertEquals("99.50", json.getJSONObject("amount").getString("value"));
        assertTrue(json.getString("merchantTxnId").startsWith("TXN"));

        // Before signIn there is no full-scope token, so the prepaid bill is refused with the
        // login message. The same call succeeds after signing in.
        Outcome<CitrusPrepaidBill> notSignedIn = new Outcome<>();
        client.createPrepaidBill(new Amount("200"), "https://app.example/r", notSignedIn);
        assertEquals("Please login with full scope to use this feature.", notSignedIn.error());
        signIn("9876543210");
        Outcome<CitrusPrepaidBill> prepaid = new Outcome<>();
        client.createPrepaidBill(new Amount("200"), "https://app.example/r", prepaid);
        assertTrue(new Gson().toJson(prepaid.value()).contains("\"returnUrl\":\"https://app.example/r\""));
    }

    @Test
    public void dynamicPricing() {
        CitrusUser user = new CitrusUser("asha@mail.example", "9800000001");
        Outcome<DynamicPricingResponse> offer = new Outcome<>();
        // Rule SAVE10 applied to 250 is expected to give 225.00, which is ten percent off. The
        // bill request must carry the amount and the rule name as query parameters.
        client.getDynamicPricingForOrder(new DynamicPricingRequestType("SAVE10", new Amount("250"),
                PaymentOptionsTest.card("4111111111111111"), user), BILL_URL, offer);
        assertEquals("225.00", altered(offer.value()));
        assertTrue(PaymentServer.calls.toString().contains("/merchant/bill?amount=250.00&dpRuleName=SAVE10"));

        Outcome<DynamicPricingResponse> noOffer = new Outcome<>();
        // This overload takes a built PaymentBill instead of a URL. An unknown rule leaves the
        // amount at 250.00.
        client.getDynamicPricing(new DynamicPricingRequestType("NOSUCH", new Amount("250"), null, user),
                PaymentTest.bill("250"), noOffer);
        assertEquals("250.00", altered(noOffer.value()));
        Outcome<DynamicPricingResponse> noBill = new Outcome<>();
        // A null bill is rejected with the message that names the three required inputs.
        client.getDynamicPricing(new DynamicPricingRequestType("SAVE10", new Amount("250"), null, user), null, noBill);
        assertEquals("DynamicPriceRequestType, Bill Url or PaymentBill should not be null", noBill.error());
    }

    /**
     * Reads alteredAmount through Gson's JSON tree, so the check relies on the serialized field
     * names rather than on a getter.
     */
    private static String altered(DynamicPricingResponse pricing) {
        return new Gson().toJsonTree(pricing).getAsJsonObject().getAsJsonObject("alteredAmount").get("value").getAsString();
    }
}
