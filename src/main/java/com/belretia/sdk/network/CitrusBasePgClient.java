/*
 * Submits a payment request as a JSON string to the base payment gateway and returns the raw
 * response text, converting a page that reports access denial into an error. makePayment wraps the
 * parameters in a JSON request body and runs it as a string API through the executor. The inner
 * callback inspects the response text before calling sendResponse or sendError. The client is a
 * lazily created singleton whose destroy clears it and the shared token utilities.
 */
package com.belretia.sdk.network;

import android.content.Context;

import com.belretia.sdk.Environment;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.network.request.RequestBody;
import com.belretia.sdk.network.request.RequestBodyType;
import com.belretia.sdk.response.CitrusError;

import static com.belretia.sdk.response.CitrusResponse.Status.FAILED;

/**
 * This class is used to make payments through the Citrus base PG
 */
public class CitrusBasePgClient extends BaseClient {

    private static volatile CitrusBasePgClient instance = null;                   //CitrusBasePgClient instance

    final ApiExecutor apiExecutor = ApiExecutor.getInstance(mContext);                  //Api executor instance

    /**
     * @param context     android context.
     * @param environment {@link Environment}
     */
    private CitrusBasePgClient(final Context context, final Environment environment) {
        super(context, environment);
    }

    /**
     * @param context     android context.
     * @param environment {@link Environment}
     * @return CitrusBasePgClient instance.
     */
    public static CitrusBasePgClient getInstance(final Context context, final Environment environment) {

        // The context and environment from the first call are kept; later arguments are ignored.
        if (instance == null) {
            synchronized (PaymentOptionApi.class) {
                if (instance == null) {
                    instance = new CitrusBasePgClient(context, environment);
                }
            }
        }
        return instance;
    }

    /**
     * Return the payment request
     *
     * @param requestParams {@link String}
     * @return ApiRequest
     */
    private ApiRequest buildPaymentRequest(final String requestParams) {
        // requestParams is sent as the JSON body unchanged.
        final RequestBody requestBody = new RequestBody(RequestBodyType.JSON, requestParams);
        return new ApiRequest.Builder(Api.CITRUSBASE_NEW_MAKE_PAYMENT).requestBody(requestBody).build();
    }

    /**
     * Makes the payment; an "Access is denied" page is reported as an error.
     *
     * @param requestParams      {@link String}
     * @param responseHandler {@link ResponseCallback}
     */
    public void makePayment(final String requestParams, final ResponseCallback<String> responseHandler) {

        final ApiRequest apiRequest = buildPaymentRequest(requestParams);
        apiExecutor.executeStringApi(this, apiRequest, new ResponseCallback() {
            public void handleString(final String responseString) {
                try {
                    // Any response containing the text "Access is denied" is treated as a failure,
                    // even though the request itself completed.
                    if (responseString.contains("Access is denied")) {
                        // The regex matches the transDetails class attribute, the rest of its line
                        // and one whitespace character. Exactly one match gives two parts, the
                        // second starting at the message. For <div class="transDetails">, then a
                        // newline, " Card blocked", a newline and </div>, the second part is cut
                        // at "</div>" and stripped of newlines and tabs to " Card blocked".
                        final String[] splitArray = responseString.split("class=\\\"transDetails\\\">(.*)\\s");
                        // This default is kept when the marker is missing, appears more than once,
                        // or no closing div follows it.
                        String errorMessage = "Some Error Occurred";
                        if (splitArray != null && splitArray.length == 2) {
                            int index = splitArray[1].indexOf("</div>");
                            if (index != -1) {
                                errorMessage = splitArray[1].substring(0, index).replaceAll("\n", "").replaceAll("\t", "");
                            }
                        }

                        sendError(responseHandler, new CitrusError(errorMessage, FAILED));
                    } else {
                        sendResponse(responseHandler, responseString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendError(responseHandler, new CitrusError(e.getMessage(), FAILED));
                }
            }

            @Override
            public void error(final CitrusError t) {
                sendError(responseHandler, t);
            }

            @Override
            public void success(Object o) {
                handleString((String) o);
            }
        });
    }

    /**
     * For cleaning up the memory
     */
    @Override
    public void destroy() {
        super.destroy();
        instance = null;
    }

    @Override
    public String getBaseUrl() {
        return this.environment.getBaseCitrusUrl();
    }

    @Override
    public String toString() {
        return "CitrusBasePgClient";
    }
}
