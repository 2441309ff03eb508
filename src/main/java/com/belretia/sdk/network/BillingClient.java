package com.belretia.sdk.network;

import android.content.Context;

import com.belretia.sdk.Environment;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.classes.Amount;
import com.belretia.sdk.classes.Utils;
import com.belretia.sdk.dynamicPricing.DynamicPricingRequestType;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.payment.PaymentBill;
import com.belretia.sdk.response.CitrusError;

import org.json.JSONObject;

import static com.belretia.sdk.response.CitrusResponse.Status.FAILED;

/**
 * This class is used to fetch the payment bill
 */
public class BillingClient extends BaseClient {

    /**
     * Single shared instance. The context and environment from the first getInstance call are
     * kept, and later arguments are ignored until destroy.
     */
    private static volatile BillingClient instance = null;                   //BillingClient instance

    /**
     * Field initializers run after the super constructor, so mContext is already set here.
     */
    final ApiExecutor apiExecutor = ApiExecutor.getInstance(mContext);              //Api executor instance

    /**
     * @param context     android context.
     * @param environment {@link Environment}
     */
    private BillingClient(final Context context, final Environment environment) {
        super(context, environment);
    }

    /**
     * @param context     android context.
     * @param environment {@link Environment}
     * @return BillingClient instance.
     */
    public static BillingClient getInstance(final Context context, final Environment environment) {

        // Double-checked creation under the class lock, so concurrent first calls build only one
        // client.
        if (instance == null) {
            synchronized (BillingClient.class) {
                if (instance == null) {
                    instance = new BillingClient(context, environment);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the bill request for the urls
     *
     * @param billUrl      Input Bill-load Url
     * @param amount       {@link Amount}
     * @param formatString for amount conversion
     * @return ApiRequest
     */
    private ApiRequest buildDynamicBillRequest(final DynamicPricingRequestType dynamicPricingRequestType, final String billUrl, final Amount amount, final String formatString) {

        // The whole formatted bill URL is set as the relative URL of a GET_BILL request;
        // getBaseUrl returns "" for this client.
        final ApiRequest apiRequest = new ApiRequest.Builder(Api.GET_BILL).build();
        apiRequest.setRelativeUrl(Utils.getUrlFormatted(billUrl, amount, formatString, dynamicPricingRequestType));
        return apiRequest;
    }

    /**
     * Returns the bill request for the urls
     *
     * @param billUrl      Input Bill-load Url
     * @param amount       {@link Amount}
     * @param formatString for amount conversion
     * @return ApiRequest
     */
    private ApiRequest buildBillRequest(final String billUrl, final Amount amount, final String formatString) {

        final ApiRequest apiRequest = new ApiRequest.Builder(Api.GET_BILL).build();
        // Same as the dynamic variant, but the URL is formatted without a pricing request type.
        apiRequest.setRelativeUrl(Utils.getUrlFormatted(billUrl, amount, formatString));
        return apiRequest;
    }

    /**
     * Fetches the bill for a dynamic pricing request
     *
     * @param dynamicPricingRequestType {@link DynamicPricingRequestType}
     * @param billUrl         Input Bill-load Url
     * @param amount {@link Amount}
     * @param responseHandler      {@link ResponseCallback}
     */
    public void fetchDynamicBill(final DynamicPricingRequestType dynamicPricingRequestType,
                                 final String billUrl,
                                 final Amount amount,
                                 final String formatString,
                                 final ResponseCallback<PaymentBill> responseHandler) {

        // Both fetch methods deliver either a parsed PaymentBill or a FAILED CitrusError to
        // responseHandler; a null handler receives nothing.
        final ApiRequest apiRequest = buildDynamicBillRequest(dynamicPricingRequestType, billUrl, amount, formatString);

        apiExecutor.executeCustomJsonApi(this, apiRequest, new ResponseCallback() {
            public void handleJson(final JSONObject jsonObject) {
                // A null JSON body becomes an error. Otherwise the parsed bill is passed on
                // without checking what fromJSON returned.
                if (jsonObject != null) {
                    final PaymentBill bill = PaymentBill.fromJSON(jsonObject.toString());
                    sendResponse(responseHandler, bill);
                } else {
                    sendError(responseHandler, new CitrusError("Invalid bill received from server.", FAILED));
                }
            }

            @Override
            public void error(final CitrusError t) {
                sendError(responseHandler, t);
            }

            @Override
            public void success(Object o) {
                // The cast assumes the executor delivers a JSONObject or null; any other type
                // throws ClassCastException.
                handleJson((JSONObject) o);
            }
        });
    }

    /**
     * Fetches the bill
     *
     * @param billUrl         Input Bill-load Url
     * @param amount {@link Amount}
     * @param responseHandler      {@link ResponseCallback}
     */
    public void fetchBill(final String billUrl,
                          final Amount amount,
                          final String formatString,
                          final ResponseCallback<PaymentBill> responseHandler) {

        final ApiRequest apiRequest = buildBillRequest(billUrl, amount, formatString);

        apiExecutor.executeCustomJsonApi(this, apiRequest, new ResponseCallback() {
            public void handleJson(final JSONObject jsonObject) {
                if (jsonObject != null) {
                    final PaymentBill bill = PaymentBill.fromJSON(jsonObject.toString());
                    sendResponse(responseHandler, bill);
                } else {
                    sendError(responseHandler, new CitrusError("Invalid bill received from server.", FAILED));
                }
            }

            @Override
            public void error(final CitrusError t) {
                sendError(responseHandler, t);
            }

            @Override
            public void success(Object o) {
                // Same JSONObject-or-null assumption as in fetchDynamicBill.
                handleJson((JSONObject) o);
            }
        });
    }


    /**
     * For cleaning up the memory
     */
    @Override
    public void destroy() {
        // Also clears the shared tokenUtils for every client. Dropping the instance makes the next
        // getInstance build a new client with fresh arguments.
        super.destroy();
        instance = null;
    }

    @Override
    public String getBaseUrl() {
        // Empty because bill requests carry their full address in the relative URL.
        return "";
    }

    @Override
    public String toString() {
        return "BillingClient";
    }
}
