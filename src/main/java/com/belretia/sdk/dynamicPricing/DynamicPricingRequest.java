/*
 * Pairs a pricing type with a bill and turns them into the JSON body of a pricing request. The
 * body holds the rule name, the original amount, the payment option without its CVV, the user's
 * email and mobile, and the bill.
 */
package com.belretia.sdk.dynamicPricing;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a dynamic pricing request: the rule, the original amount, the payment option, the
 * user and the bill.
 */
public class DynamicPricingRequest {

    private final DynamicPricingRequestType type;
    private final PaymentBill bill;

    public DynamicPricingRequest(DynamicPricingRequestType type, PaymentBill bill) {
        this.type = type;
        this.bill = bill;
    }

    /**
     * A JSONException is rethrown as an unchecked IllegalArgumentException.
     */
    public static String toJSON(DynamicPricingRequest request) {
        try {
            JSONObject json = new JSONObject();
            json.put("ruleName", request.type.getRuleName());
            Amount amount = request.type.getOriginalAmount();
            // For example, Amount("100") gives {"value":"100","currency":"INR"}, because the
            // currency defaults to INR.
            json.put("originalAmount", new JSONObject().put("value", amount.getValue()).put("currency", amount.getCurrency()));
            PaymentOption option = request.type.getPaymentOption();
            // The option and the user are optional. When either is absent, its keys are left out
            // of the body.
            if (option != null) {
                JSONObject paymentInfo = option.toJSON();
                // Dropping "cvv" keeps the card's security code out of the pricing request. The
                // call does nothing when the key is absent.
                paymentInfo.remove("cvv");
                json.put("paymentInfo", paymentInfo);
            }
            CitrusUser user = request.type.getCitrusUser();
            if (user != null) {
                // org.json's put with a null value removes the key, so a null email or mobile is
                // omitted.
                json.put("email", user.getEmailId());
                json.put("mobile", user.getMobileNo());
            }
            // The bill is required. A null bill throws a NullPointerException here.
            json.put("bill", request.bill.toJSONObject());
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
