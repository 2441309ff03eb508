package com.belretia.sdk.dynamicPricing;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;
import com.google.gson.Gson;

/**
 * The price after the rule: the altered amount and the offer token to pay it with, together with
 * the bill, option and user the request was made for.
 */
public class DynamicPricingResponse {

    private String resultCode;
    private String resultMessage;
    private Amount originalAmount;
    private Amount alteredAmount;
    private String offerToken;
    private transient PaymentBill paymentBill;
    private transient PaymentOption paymentOption;
    private transient CitrusUser citrusUser;

    public static DynamicPricingResponse fromJSON(String json) {
        return new Gson().fromJson(json, DynamicPricingResponse.class);
    }

    public void setPaymentBill(PaymentBill paymentBill) {
        this.paymentBill = paymentBill;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public void setCitrusUser(CitrusUser citrusUser) {
        this.citrusUser = citrusUser;
    }
}
