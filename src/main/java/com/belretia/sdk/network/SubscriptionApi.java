/*
 * Each public method maps one wallet or subscription operation onto an Api constant and passes it
 * to the private call helper. The helper sets the user's token as the Authorization header, fills
 * any path parameters and serializes the body with Gson. It then hands the request to the executor
 * inherited from BaseClient, and the answer, read into the class tied to that Api, reaches the
 * caller's callback. One shared instance serves the process until destroy clears it.
 */
package com.belretia.sdk.network;

import android.content.Context;

import com.belretia.sdk.Environment;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.SubscriptionRequest;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.CashoutInfo;
import com.belretia.sdk.classes.CitrusPrepaidBill;
import com.belretia.sdk.classes.UpdateSubscriptionRequest;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.network.request.RequestBody;
import com.belretia.sdk.network.request.RequestBodyType;
import com.belretia.sdk.response.CitrusResponse;
import com.belretia.sdk.response.PaymentResponse;
import com.belretia.sdk.response.SubscriptionResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's wallet (balance, loading it, paying from it, withdrawing to a bank) and
 * subscriptions. Every call is made with the user's token.
 */
public class SubscriptionApi extends BaseClient {

    private static SubscriptionApi instance;

    private SubscriptionApi(Context context, Environment environment) {
        super(context, environment);
    }

    /**
     * Only the first call's context and environment are used; later calls get the existing
     * instance whatever they pass, until destroy resets the field.
     */
    public static synchronized SubscriptionApi getInstance(Context context, Environment environment) {
        if (instance == null) {
            instance = new SubscriptionApi(context, environment);
        }
        return instance;
    }

    /** Sends the body (if any) as JSON and reads the answer into the Api's class. */
    private void call(Api api, AccessToken token, Object body, ResponseCallback callback, String... pathParams) {
        // The token must not be null, since its header value is read here, so every public method
        // needs a signed-in user's token.
        ApiRequest.Builder builder = new ApiRequest.Builder(api).authorizationToken(token.getHeaderAccessToken());
        // With no values the Api's path is used unchanged; with one, such as a subscription id, it
        // fills the path's %s place.
        if (pathParams.length > 0) {
            builder.pathParams(pathParams);
        }
        if (body != null) {
            // Gson writes the map or object as JSON text, which RequestBody then parses into a
            // JSONObject, so the body must serialize to a JSON object or RequestBody throws
            // IllegalArgumentException.
            builder.requestBody(new RequestBody(RequestBodyType.JSON, new Gson().toJson(body)));
        }
        executor.executeCustomObjectApi(this, builder.build(), callback);
    }

    public void createPrepaidBill(AccessToken token, Amount amount, String returnUrl, ResponseCallback<CitrusPrepaidBill> callback) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("amount", amount);
        body.put("returnUrl", returnUrl);
        call(Api.PREPAID_BILL, token, body, callback);
    }

    /** Pays a merchant's bill from the wallet. */
    public void makePayment(AccessToken token, Amount amount, String merchantAccessKey, String billingId,
                            ResponseCallback<PaymentResponse> callback) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("amount", amount);
        body.put("merchantAccessKey", merchantAccessKey);
        body.put("billingId", billingId);
        call(Api.PREPAID_PAY, token, body, callback);
    }

    public void getWalletBalance(AccessToken token, ResponseCallback<Amount> callback) {
        call(Api.WALLET_BALANCE, token, null, callback);
    }

    public void cashout(AccessToken token, CashoutInfo info, ResponseCallback<PaymentResponse> callback) {
        // The CashoutInfo itself is the body, so the field names Gson writes for it are what the
        // server receives.
        call(Api.CASHOUT, token, info, callback);
    }

    public void getCashoutInfo(AccessToken token, ResponseCallback<CashoutInfo> callback) {
        call(Api.CASHOUT_INFO, token, null, callback);
    }

    /** Saves the bank account for later withdrawals. */
    public void confirmCashout(AccessToken token, CashoutInfo info, ResponseCallback<CitrusResponse> callback) {
        call(Api.SAVE_CASHOUT_INFO, token, info, callback);
    }

    public void subscribe(AccessToken token, SubscriptionRequest request, ResponseCallback<SubscriptionResponse> callback) {
        call(Api.SUBSCRIBE, token, request, callback);
    }

    public void getSubscription(AccessToken token, String id, ResponseCallback<SubscriptionResponse> callback) {
        // The id is the only path parameter and there is no body.
        call(Api.GET_SUBSCRIPTION, token, null, callback, id);
    }

    public void getSubscriptionList(AccessToken token, ResponseCallback<SubscriptionResponse> callback) {
        call(Api.SUBSCRIPTION_LIST, token, null, callback);
    }

    public void updateSubscription(AccessToken token, UpdateSubscriptionRequest request, ResponseCallback<SubscriptionResponse> callback) {
        // One request object supplies both the path's subscription id and the JSON body.
        call(Api.UPDATE_SUBSCRIPTION, token, request, callback, request.getSubscriptionId());
    }

    public void modifySubscription(AccessToken token, UpdateSubscriptionRequest request, ResponseCallback<SubscriptionResponse> callback) {
        // Same shape as updateSubscription; only the Api constant, and so its path, method and
        // answer class, differs.
        call(Api.MODIFY_SUBSCRIPTION, token, request, callback, request.getSubscriptionId());
    }

    @Override
    public String getBaseUrl() {
        return environment.getBaseUrl();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the field lets the next getInstance build a new client, which may take another
        // environment.
        instance = null;
    }
}
