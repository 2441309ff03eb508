package com.belretia.sdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.Environment;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.Utils;
import com.belretia.sdk.dynamicPricing.DynamicPricingRequest;
import com.belretia.sdk.dynamicPricing.DynamicPricingRequestType;
import com.belretia.sdk.dynamicPricing.DynamicPricingResponse;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.network.request.RequestBody;
import com.belretia.sdk.network.request.RequestBodyType;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.payment.PaymentOption;
import com.belretia.sdk.response.CitrusError;

import org.json.JSONObject;

import static com.belretia.sdk.response.CitrusResponse.Status.FAILED;

/**
 * This class is used to apply dynamic pricing
 */
public class DynamicPricingPgClient extends BaseClient {

    /**
     * Single shared instance. The first caller's context and environment are kept until destroy.
     */
    private static volatile DynamicPricingPgClient instance = null;                  //DynamicPricingPgClient instance

    final ApiExecutor apiExecutor = ApiExecutor.getInstance(mContext);                  //Api executor instance

    /**
     * @param context     android context.
     * @param environment {@link Environment}
     */
    private DynamicPricingPgClient(final Context context, final Environment environment) {
        super(context, environment);
    }

    /**
     * @param context     android context.
     * @param environment {@link Environment}
     * @return DynamicPricingPgClient instance.
     */
    public static DynamicPricingPgClient getInstance(final Context context, final Environment environment) {

        if (instance == null) {
            synchronized (DynamicPricingPgClient.class) {
                if (instance == null) {
                    instance = new DynamicPricingPgClient(context, environment);
                }
            }
        }
        return instance;
    }

    /**
     * This method will return dynamic pricing request
     *
     * @param token         path parameter of the request
     * @param requestParams JSON body of the request
     * @return ApiRequest
     */
    private ApiRequest buildDynamicPricingRequest(final String token, final String requestParams) {

        // Builds a DYNAMIC_PRICING_PERFORM request with a JSON body and the token as its path
        // parameter.
        final RequestBody requestBody = new RequestBody(RequestBodyType.JSON, requestParams);
        return new ApiRequest.Builder(Api.DYNAMIC_PRICING_PERFORM)
                .requestBody(requestBody)
                .pathParams(token)
                .build();
    }

    /**
     * This method will perform dynamic pricing
     *
     * @param dynamicPricingRequestType {@link DynamicPricingRequestType}
     * @param paymentBill               {@link PaymentBill}
     * @param responseCallback          {@link ResponseCallback}
     */
    public synchronized void requestDynamicPricing(
            final DynamicPricingRequestType dynamicPricingRequestType,
            final PaymentBill paymentBill,
            final ResponseCallback<DynamicPricingResponse> responseCallback) {

        // When validate fails the error is reported to responseCallback. It reuses the
        // null-argument message text.
        if (!validate()) {
            sendError(responseCallback, new CitrusError("DynamicPriceRequestType, Bill Url or PaymentBill should not be null", FAILED));
            return;
        }

        // Checked only after validation passes. A null type or bill is reported as FAILED.
        if (dynamicPricingRequestType == null || paymentBill == null) {
            sendError(responseCallback, new CitrusError("DynamicPriceRequestType, Bill Url or PaymentBill should not be null", FAILED));
            return;
        }

        // Payment option and user are read before the call, so the response carries the same
        // objects that built the request.
        final PaymentOption paymentOption = dynamicPricingRequestType.getPaymentOption();
        final CitrusUser citrusUser = dynamicPricingRequestType.getCitrusUser();
        final DynamicPricingRequest dynamicPricingRequest = new DynamicPricingRequest(dynamicPricingRequestType, paymentBill);

        // The environment's dynamic pricing path is the path parameter of the request.
        final ApiRequest apiRequest = buildDynamicPricingRequest(environment.getDynamicPricingPath(),
                DynamicPricingRequest.toJSON(dynamicPricingRequest));

        apiExecutor.executeCustomJsonApi(this, apiRequest, new ResponseCallback() {
            public void handleJson(final JSONObject jsonObject) {
                if (jsonObject != null) {
                    final DynamicPricingResponse dynamicPricingResponse = DynamicPricingResponse.fromJSON(jsonObject.toString());
                    // The response is given the bill that was sent, not one from the server.
                    dynamicPricingResponse.setPaymentBill(paymentBill);
                    dynamicPricingResponse.setPaymentOption(paymentOption);
                    dynamicPricingResponse.setCitrusUser(citrusUser);
                    sendResponse(responseCallback, dynamicPricingResponse);
                } else {
                    sendError(responseCallback, new CitrusError("Unable to apply dynamic pricing", FAILED));
                }
            }

            @Override
            public void error(final CitrusError t) {
                sendError(responseCallback, t);
            }

            @Override
            public void success(Object o) {
                handleJson((JSONObject) o);
            }
        });
    }


    /**
     * This method will fetch the bill and then perform dynamic pricing on it
     *
     * @param billingClient             {@link BillingClient}
     * @param dynamicPricingRequestType {@link DynamicPricingRequestType}
     * @param billUrl                   Input Bill-load Url
     * @param responseCallback          {@link ResponseCallback}
     */
    public synchronized void requestDynamicPricingForBill(
            final BillingClient billingClient,
            final DynamicPricingRequestType dynamicPricingRequestType,
            final String billUrl,
            final ResponseCallback<DynamicPricingResponse> responseCallback) {

        // As in requestDynamicPricing, a failed validate is reported here. It reuses the
        // null-argument message text.
        if (!validate()) {
            sendError(responseCallback, new CitrusError("DynamicPriceRequestType, Bill Url or PaymentBill should not be null", FAILED));
            return;
        }

        // An empty bill URL is rejected as well as a null one.
        if (billingClient == null || dynamicPricingRequestType == null || TextUtils.isEmpty(billUrl)) {
            sendError(responseCallback, new CitrusError("DynamicPriceRequestType, Bill Url or PaymentBill should not be null", FAILED));
            return;
        }

        final Amount amount = dynamicPricingRequestType.getOriginalAmount();
        // Fixed two-decimal pattern. The same string goes to fetchDynamicBill together with the
        // URL already formatted here.
        final String formatString = "#.00";
        final String dynamicBillUrl = Utils.getUrlFormatted(billUrl, amount, formatString, dynamicPricingRequestType);

        billingClient.fetchDynamicBill(dynamicPricingRequestType,
                dynamicBillUrl,
                amount,
                formatString,
                new ResponseCallback() {
                    // Hands the fetched bill to requestDynamicPricing, which validates again and
                    // reports a failure through the callback.
                    public void handleBill(final PaymentBill bill) {
                        requestDynamicPricing(dynamicPricingRequestType, bill, responseCallback);
                    }

                    @Override
                    public void error(final CitrusError error) {
                        sendError(responseCallback, error);
                    }

                    @Override
                    public void success(Object o) {
                        // The cast assumes fetchDynamicBill delivers a PaymentBill.
                        handleBill((PaymentBill) o);
                    }
                });
    }

    /**
     * For cleaning up the memory
     */
    @Override
    public void destroy() {
        // Also clears the shared tokenUtils for every client, and lets the next getInstance take
        // fresh arguments.
        super.destroy();
        instance = null;
    }

    @Override
    public String getBaseUrl() {
        // Base URL for dynamic pricing requests, taken from the environment.
        return this.environment.getDynamicPricingBaseUrl();
    }

    @Override
    public String toString() {
        return "DynamicPricingPgClient";
    }

}
