package com.belretia.sdk;

import com.belretia.sdk.classes.Amount;

/**
 * A recurring charge to set up: the amount and how often, e.g. "MONTHLY".
 */
public class SubscriptionRequest {

    private Amount amount;
    private String frequency;

    public SubscriptionRequest(Amount amount, String frequency) {
        this.amount = amount;
        this.frequency = frequency;
    }
}
