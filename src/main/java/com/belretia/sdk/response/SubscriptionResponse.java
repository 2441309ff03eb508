package com.belretia.sdk.response;

import com.belretia.sdk.classes.Amount;

import java.util.List;

/**
 * One subscription, or for a list request the user's subscriptions.
 */
public class SubscriptionResponse {

    private String subscriptionId;
    private Amount amount;
    private String frequency;
    private String status;
    private List<SubscriptionResponse> subscriptions;

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getStatus() {
        return status;
    }

    public List<SubscriptionResponse> getSubscriptions() {
        return subscriptions;
    }
}
