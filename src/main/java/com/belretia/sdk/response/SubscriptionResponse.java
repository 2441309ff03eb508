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
}
