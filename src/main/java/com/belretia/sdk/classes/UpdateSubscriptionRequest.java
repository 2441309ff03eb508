package com.belretia.sdk.classes;

/**
 * A change to a subscription; the fields left null stay as they are.
 */
public class UpdateSubscriptionRequest {

    private String subscriptionId;
    private Amount amount;
    private String status;

    public UpdateSubscriptionRequest(String subscriptionId, Amount amount, String status) {
        this.subscriptionId = subscriptionId;
        this.amount = amount;
        this.status = status;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }
}
