/*
 * Client for payment options, kept as one shared instance. Merchant options are fetched for the
 * merchant's vanity and split into the options for payments and those under loadMoney. Both stay
 * cached until resetCache, and fetchStoredPaymentOptions reuses them. Details of the user's saved
 * options are cached by option token until resetSavedOptions, and deleting an option drops its
 * entry. Saving, deleting and detail calls send the user's access token as authorization.
 */
package com.belretia.sdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.belretia.sdk.Environment;
import com.belretia.sdk.OptionDetails;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.network.request.RequestBody;
import com.belretia.sdk.network.request.RequestBodyType;
import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.MerchantPaymentOption;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The merchant's payment options (kept from the last fetch until resetCache) and the user's saved
 * ones (their details kept until resetSavedOptions).
 */
public class PaymentOptionApi extends BaseClient {

    private static PaymentOptionApi instance;

    /**
     * Set on every reply from a merchant fetch; null before the first fetch and after resetCache.
     */
    private MerchantPaymentOption pgPaymentOption;
    private MerchantPaymentOption loadMoneyPaymentOption;
    /**
     * Keyed by saved-option token. getPaymentDetails adds entries, and deleting that option
     * removes them.
     */
    private final Map<String, OptionDetails> savedOptionDetails = new HashMap<String, OptionDetails>();

    private PaymentOptionApi(Context context, Environment environment) {
        super(context, environment);
    }

    /**
     * The first call's context and environment make the instance. Later calls get that instance
     * back and ignore their own arguments, until destroy clears it.
     */
    public static synchronized PaymentOptionApi getInstance(Context context, Environment environment) {
        if (instance == null) {
            instance = new PaymentOptionApi(context, environment);
        }
        return instance;
    }

    public MerchantPaymentOption getPgPaymentOption() {
        return pgPaymentOption;
    }

    public MerchantPaymentOption getLoadMoneyPaymentOption() {
        return loadMoneyPaymentOption;
    }

    public void resetCache() {
        pgPaymentOption = null;
        loadMoneyPaymentOption = null;
    }

    public void resetSavedOptions() {
        savedOptionDetails.clear();
    }

    /** The options for the merchant's vanity: those for payments, and under "loadMoney" those for loading the wallet. */
    public void fetchMerchantPaymentOptions(final ResponseCallback<MerchantPaymentOption> callback) {
        // A failed validate ends the call at once with an error instead of a request.
        if (!validate()) {
            sendError(callback, new CitrusError("Merchant details are missing, call init2 first."));
            return;
        }
        ApiRequest request = new ApiRequest.Builder(Api.MERCHANT_PAYMENT_OPTIONS).pathParams(getVanity()).build();
        executor.executeCustomJsonApi(this, request, new ResponseCallback<JSONObject>() {
            @Override
            public void success(JSONObject json) {
                // Each reply overwrites both caches, so a reply without loadMoney clears
                // load-money options kept from an earlier fetch. Only pgPaymentOption decides
                // whether the call succeeds.
                pgPaymentOption = MerchantPaymentOption.fromJSON(json);
                loadMoneyPaymentOption = json == null ? null : MerchantPaymentOption.fromJSON(json.optJSONObject("loadMoney"));
                if (pgPaymentOption == null) {
                    sendError(callback, new CitrusError("Unable to fetch the merchant's payment options."));
                } else {
                    sendResponse(callback, pgPaymentOption);
                }
            }

            @Override
            public void error(CitrusError error) {
                sendError(callback, error);
            }
        });
    }

    /** The options kept from the last fetch, else fetched now. */
    public void fetchStoredPaymentOptions(ResponseCallback<MerchantPaymentOption> callback) {
        // Only the payment options are checked, so a cached answer may be returned while
        // loadMoneyPaymentOption is null.
        if (pgPaymentOption != null) {
            sendResponse(callback, pgPaymentOption);
        } else {
            fetchMerchantPaymentOptions(callback);
        }
    }

    /** Saves the option, without its CVV, to the user's profile. */
    public void saveCard(AccessToken token, PaymentOption paymentOption, ResponseCallback<CitrusResponse> callback) {
        try {
            JSONObject option = paymentOption.toJSON();
            // The CVV is removed from the body before sending, and the one option is wrapped in a
            // paymentOptions array under type payment.
            option.remove("cvv");
            JSONObject body = new JSONObject().put("type", "payment").put("paymentOptions", new JSONArray().put(option));
            ApiRequest request = new ApiRequest.Builder(Api.SAVE_PAYMENT_OPTION).authorizationToken(token.getHeaderAccessToken())
                    .requestBody(new RequestBody(RequestBodyType.JSON, body)).build();
            executor.executeCustomObjectApi(this, request, callback);
        } catch (JSONException e) {
            // A JSON failure while building the body goes to the callback instead of being thrown.
            sendError(callback, e);
        }
    }

    /** Deletes a card by its last four digits and scheme. */
    public void deleteCard(AccessToken token, PaymentOption paymentOption, ResponseCallback<CitrusResponse> callback) {
        // Anything but a card, or a card without a scheme, is refused before any request, because
        // the path needs the scheme's name.
        if (!(paymentOption instanceof CardOption) || ((CardOption) paymentOption).getCardScheme() == null) {
            sendError(callback, new CitrusError("Only a card can be deleted here."));
            return;
        }
        CardOption card = (CardOption) paymentOption;
        String number = card.getCardNumber();
        // The cached details are dropped before the request is sent, so they are gone even if the
        // delete fails.
        savedOptionDetails.remove(card.getToken());
        // Only the last four digits go into the path, so 4111111111111111 gives 1111. A number
        // shorter than four digits is sent whole, because Math.max keeps the start index at 0.
        ApiRequest request = new ApiRequest.Builder(Api.DELETE_CARD)
                .pathParams(number.substring(Math.max(0, number.length() - 4)), card.getCardScheme().name())
                .authorizationToken(token.getHeaderAccessToken()).build();
        executor.executeCustomObjectApi(this, request, callback);
    }

    /** Deletes a saved option by its token. */
    public void deleteSavedOption(AccessToken token, PaymentOption paymentOption, ResponseCallback<CitrusResponse> callback) {
        // A null option or one without a token is refused, since the token is both the path
        // parameter and the cache key.
        if (paymentOption == null || TextUtils.isEmpty(paymentOption.getToken())) {
            sendError(callback, new CitrusError("Not a saved payment option."));
            return;
        }
        savedOptionDetails.remove(paymentOption.getToken());
        ApiRequest request = new ApiRequest.Builder(Api.DELETE_SAVED_OPTION).pathParams(paymentOption.getToken())
                .authorizationToken(token.getHeaderAccessToken()).build();
        executor.executeCustomObjectApi(this, request, callback);
    }

    public void getPaymentDetails(AccessToken token, PaymentOption paymentOption, final ResponseCallback<OptionDetails> callback) {
        final String optionToken = paymentOption == null ? null : paymentOption.getToken();
        if (TextUtils.isEmpty(optionToken)) {
            sendError(callback, new CitrusError("Not a saved payment option."));
        } else if (savedOptionDetails.containsKey(optionToken)) {
            // A cached answer is returned without a request; it stays until its option is deleted
            // or resetSavedOptions runs.
            sendResponse(callback, savedOptionDetails.get(optionToken));
        } else {
            ApiRequest request = new ApiRequest.Builder(Api.PAYMENT_DETAILS).pathParams(optionToken)
                    .authorizationToken(token.getHeaderAccessToken()).build();
            executor.executeCustomObjectApi(this, request, new ResponseCallback<OptionDetails>() {
                @Override
                public void success(OptionDetails details) {
                    // Only a successful reply is cached, so after an error the next call asks the
                    // server again.
                    savedOptionDetails.put(optionToken, details);
                    sendResponse(callback, details);
                }

                @Override
                public void error(CitrusError error) {
                    sendError(callback, error);
                }
            });
        }
    }

    /** The BIN details of a saved card, named by its token. */
    public void fetchBinInfoByToken(String savedToken, ResponseCallback<BinServiceResponse> callback) {
        ApiRequest request = new ApiRequest.Builder(Api.BIN_BY_TOKEN).pathParams(savedToken).build();
        // The reply class is passed explicitly because BIN_BY_TOKEN has none in Api.
        executor.executeCustomObjectApi(this, request, BinServiceResponse.class, callback);
    }

    /** A GET of the given path on this client's server, read as name/value pairs. */
    public ApiRequest createCustomApiRequest(String url) {
        // CUSTOM_API has an empty path, so the caller's url becomes the whole relative URL, sent
        // as a GET on this client's base URL.
        ApiRequest request = new ApiRequest.Builder(Api.CUSTOM_API).build();
        request.setRelativeUrl(url);
        return request;
    }

    @Override
    public String getBaseUrl() {
        return environment.getBaseUrl();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the shared instance makes the next getInstance build a new client with empty
        // caches.
        instance = null;
    }
}
