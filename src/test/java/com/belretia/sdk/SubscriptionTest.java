/*
 * Walks a subscription through its life with the SDK client. It is refused without a full-scope
 * sign-in, then created, changed, cancelled and read back both alone and in the list. The id from
 * the create step feeds every later call, so the steps must run in this order.
 */
package com.belretia.sdk;

import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.UpdateSubscriptionRequest;
import com.belretia.sdk.response.SubscriptionResponse;
import com.google.gson.Gson;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SubscriptionTest extends Sdk {


    @Test
    public void subscribeListUpdateAndCancel() {
        Outcome<SubscriptionResponse> notSignedIn = new Outcome<>();
        client.subscribe(new SubscriptionRequest(new Amount("199"), "MONTHLY"), notSignedIn);
        assertEquals("Please login with full scope to use this feature.", notSignedIn.error());

        signIn("9876543210");
        Outcome<SubscriptionResponse> created = new Outcome<>();
        client.subscribe(new SubscriptionRequest(new Amount("199"), "MONTHLY"), created);
        String id = field(created.value(), "subscriptionId");
        Outcome<SubscriptionResponse> updated = new Outcome<>();
        // Only the amount is set here, moving it from 199 to 249; the status is left null.
        client.updateSubscription(new UpdateSubscriptionRequest(id, new Amount("249"), null), updated);
        updated.value();
        Outcome<SubscriptionResponse> cancelled = new Outcome<>();
        // Only the status is set this time, so the cancel keeps the 249 amount that
        // getSubscription shows below.
        client.modifySubscription(new UpdateSubscriptionRequest(id, null, "CANCELLED"), cancelled);
        assertEquals("CANCELLED", field(cancelled.value(), "status"));
        Outcome<SubscriptionResponse> one = new Outcome<>();
        client.getSubscription(id, one);
        assertTrue(new Gson().toJson(one.value()).contains("\"value\":\"249\""));
        Outcome<SubscriptionResponse> list = new Outcome<>();
        client.getSubscriptionList(list);
        // The subscription just created is expected as the first entry of the list.
        assertEquals(id, new Gson().toJsonTree(list.value()).getAsJsonObject().getAsJsonArray("subscriptions")
                .get(0).getAsJsonObject().get("subscriptionId").getAsString());
        Outcome<SubscriptionResponse> unknown = new Outcome<>();
        client.getSubscription("SUB0", unknown);
        assertEquals("No such subscription.", unknown.error());
    }
}
