/*
 * Immutable value holding the inputs of one dynamic-pricing request: the rule name, the amount
 * before the rule, the payment option and the user. The constructor sets all four once and the
 * getters only read them back. Nothing is checked, so null arguments are stored and returned as
 * given.
 */
package com.belretia.sdk.dynamicPricing;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.payment.PaymentOption;

/**
 * A pricing rule (an offer) to apply to an amount, for a user paying with a given option.
 */
public class DynamicPricingRequestType {

    private final String ruleName;
    private final Amount originalAmount;
    private final PaymentOption paymentOption;
    private final CitrusUser citrusUser;

    public DynamicPricingRequestType(String ruleName, Amount originalAmount, PaymentOption paymentOption,
                                     CitrusUser citrusUser) {
        this.ruleName = ruleName;
        this.originalAmount = originalAmount;
        this.paymentOption = paymentOption;
        this.citrusUser = citrusUser;
    }

    public String getRuleName() {
        return ruleName;
    }

    public Amount getOriginalAmount() {
        return originalAmount;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public CitrusUser getCitrusUser() {
        return citrusUser;
    }
}
