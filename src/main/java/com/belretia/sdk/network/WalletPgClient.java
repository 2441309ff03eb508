/*
 * Wraps three wallet payment gateway calls behind a lazily created singleton client: charge,
 * fetching the consumer wallet profile, and cancel. Each public method first checks validate(),
 * and charge and fetch also need a header access token. If a check fails, the method reports a
 * FAILED CitrusError to the caller's callback and returns early. Otherwise it builds an ApiRequest
 * with one of the private builders and hands it to the shared ApiExecutor. An anonymous callback
 * then turns the raw JSONObject that comes back into a Wallet or a UserProfile. destroy() clears
 * the singleton, so the next getInstance call builds a fresh client.
 */
package com.belretia.sdk.network;

import android.content.Context;

import com.belretia.sdk.Environment;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.logger.CitrusLogger;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.network.request.RequestBody;
import com.belretia.sdk.network.request.RequestBodyType;
import com.belretia.sdk.profile.UserProfile;
import com.belretia.sdk.profile.Wallet;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * This class exposes api to communicate with WALLET PG endpoint
 */
public class WalletPgClient extends BaseClient {

    /**
     * Set lazily by getInstance and cleared by destroy(). It is volatile so that the unlocked null
     * check in getInstance sees a fully constructed client.
     */
    private static volatile WalletPgClient instance = null;
    /**
     * Shared executor, fetched once in the constructor; every public call sends its request
     * through it.
     */
    final ApiExecutor apiExecutor;

    private WalletPgClient(Context context, Environment environment) {
        super(context, environment);
        apiExecutor = ApiExecutor.getInstance(mContext);
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the client exists, and the
     * inner check stops two threads that both saw null from each building a client. The context
     * and environment are used only on first creation, so later calls get the existing client
     * whatever arguments they pass.
     */
    public static WalletPgClient getInstance(Context context, Environment environment) {
        if (instance == null) {
            synchronized (PaymentOptionApi.class) {
                if (instance == null)
                    instance = new WalletPgClient(context, environment);
            }
        }
        return instance;
    }

    /**
     * Cancel requests carry only the JSON body and, unlike charge and fetch, no authorization
     * token.
     */
    private ApiRequest buildCancelRequest(final String requestBody) {
        final RequestBody body = new RequestBody(RequestBodyType.JSON, requestBody);

        ApiRequest apiRequest = new ApiRequest.Builder(Api.WALLET_PG_CANCEL_PAYMENT).requestBody(body).build();

        return apiRequest;
    }

    /**
     * Sends the caller's body as JSON, with the header access token as the authorization token.
     */
    private ApiRequest buildChargeRequest(final String token, final String requestBody) {
        final RequestBody body = new RequestBody(RequestBodyType.JSON, requestBody);

        ApiRequest apiRequest = new ApiRequest.Builder(Api.WALLET_PG_CHARGE)
                .authorizationToken(token)
                .requestBody(body)
                .build();

        return apiRequest;
    }

    /**
     * Sends amount and currency as params rather than a body. When the built request has no body,
     * JsonApiRequest.getBody encodes them, e.g. value "100.0" and currency "INR" become
     * "&amount=100.0&currency=INR", in map iteration order.
     */
    private ApiRequest buildFetchConsumerProfileRequest(final String token, final String value,
                                                        final String currency) {
        Map<String, String> requestParams = new HashMap<>(2);
        requestParams.put("amount", value);
        requestParams.put("currency", currency);

        ApiRequest apiRequest =
                new ApiRequest.Builder(Api.WALLET_PG_FETCH_CONSUMER_PROFILE)
                        .authorizationToken(token)
                        .params(requestParams)
                        .build();

        return apiRequest;
    }

    /**
     * Posts requestBody to the charge endpoint and delivers the parsed Wallet. A transport error
     * from the executor is passed to responseCallback unchanged.
     */
    public void charge(final AccessToken accessToken,
                       final String requestBody,
                       final ResponseCallback<Wallet> responseCallback) {

        // When validation fails or there is no header token, this reports an error to
        // responseCallback and returns.
        if (!validate() || accessToken==null || accessToken.getHeaderAccessToken()==null) {
            sendError(responseCallback, new CitrusError("Unable to process wallet charge",
                    CitrusResponse.Status.FAILED));
            return;
        }

        final ApiRequest request = buildChargeRequest(accessToken.getHeaderAccessToken(), requestBody);

        //Execute api and send Wallet response.
        apiExecutor.executeCustomJsonApi(this, request, new ResponseCallback() {
            // Helper on the anonymous callback; success() casts the executor's result and
            // delegates here.
            public void handleResponse(JSONObject response) {
                // JsonApiRequest delivers a null JSONObject for an empty reply body; here that
                // case becomes a FAILED error instead of a null Wallet.
                if (response != null) {
                    Wallet wallet = Wallet.fromJsonString(response.toString());
                    sendResponse(responseCallback, wallet);
                } else {
                    sendError(responseCallback, new CitrusError("Unable to process wallet charge",
                            CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                sendError(responseCallback, error);
            }

            @Override
            public void success(Object response) {
                // The executor's JSON path produces JSONObject results, so the cast matches what
                // JsonApiRequest parses.
                handleResponse((JSONObject) response);
            }
        });
    }

    /**
     * Asks the consumer profile endpoint for the user's wallet details against a given amount and
     * delivers a UserProfile.
     */
    public void fetchWallet(final Amount amount,
                            final AccessToken accessToken,
                            final ResponseCallback<UserProfile> responseCallback) {

        // Same error return as charge(). amount must be non-null, because it is dereferenced
        // right after this check.
        if (!validate() || accessToken==null || accessToken.getHeaderAccessToken()==null) {
            sendError(responseCallback, new CitrusError("Unable to fetch wallet",
                    CitrusResponse.Status.FAILED));
            return;
        }

        // The amount travels as the string form of its double, e.g. 250.5 becomes "250.5".
        String amountValue = String.valueOf(amount.getValueAsDouble());
        final ApiRequest request = buildFetchConsumerProfileRequest(accessToken.getHeaderAccessToken(),
                                                                amountValue, amount.getCurrency());
        //Call fetchwallet api and send the response.
        apiExecutor.executeCustomJsonApi(this, request, new ResponseCallback() {
            public void handleResponse(JSONObject response) {
                try {
                    // A null response and a parse that yields null both end in the same FAILED
                    // error below.
                    UserProfile fetchWallet = response != null
                            ? UserProfile.fromJsonString(response.toString()) : null;
                    if (fetchWallet != null) {
                        sendResponse(responseCallback, fetchWallet);
                    } else {
                        sendError(responseCallback, new CitrusError("Unable to fetch wallet",
                                CitrusResponse.Status.FAILED));
                    }
                } catch (JSONException e) {
                    // The JSONException is printed and turned into a FAILED error, so the caller
                    // still receives a callback.
                    e.printStackTrace();
                    sendError(responseCallback, new CitrusError("Unable to fetch wallet",
                            CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                // Only fetchWallet logs the executor error before passing it on.
                CitrusLogger.e("%s.executeCustomJsonApi().error(): error = %s", "WalletPgClient", error);
                sendError(responseCallback, error);
            }

            @Override
            public void success(Object response) {
                handleResponse((JSONObject) response);
            }
        });
    }

    /**
     * Cancels a wallet payment. Only validate() is checked, because this request carries no token.
     */
    public void cancelPayment(final String requestBody, final ResponseCallback<Wallet> responseCallback) {
        if (!validate()) {
            sendError(responseCallback, new CitrusError("Unable to cancel Wallet Payment",
                    CitrusResponse.Status.FAILED));
            return;
        }

        final ApiRequest request = buildCancelRequest(requestBody);

        apiExecutor.executeCustomJsonApi(this, request, new ResponseCallback() {
            public void handleResponse(JSONObject response) {
                if (response != null) {
                    Wallet wallet = Wallet.fromJsonString(response.toString());
                    sendResponse(responseCallback, wallet);
                } else {
                    sendError(responseCallback, new CitrusError("Unable to cancel Wallet Payment",
                            CitrusResponse.Status.FAILED));
                }
            }

            @Override
            public void error(CitrusError error) {
                sendError(responseCallback, error);
            }

            @Override
            public void success(Object response) {
                handleResponse((JSONObject) response);
            }
        });
    }

    @Override
    public String getBaseUrl() {
        // The environment picks the wallet PG host; ApiExecutor appends each request's relative
        // URL to it.
        return this.environment.getWalletPGBaseUrl();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the singleton lets getInstance build a new client, for example with a different
        // environment.
        instance = null;
    }

    @Override
    public String toString() {
        return WalletPgClient.class.getSimpleName();
    }
}
