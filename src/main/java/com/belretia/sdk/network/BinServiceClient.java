/*
 * Fetches card BIN details from the server and hands them back as a BinServiceResponse through a
 * ResponseCallback. A lazily created singleton builds an ApiRequest for the BIN number, either
 * plain or with authorization headers, and passes it to the ApiExecutor. An inner callback then
 * converts the returned JSONObject, reporting a null object or an executor error through the
 * inherited sendError. destroy clears the singleton and the token utilities shared with the other
 * clients, so a later getInstance builds a fresh client.
 */
package com.belretia.sdk.network;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.belretia.sdk.Environment;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.BinServiceResponse;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.response.CitrusError;

import java.util.Map;

import org.json.JSONObject;

import static com.belretia.sdk.response.CitrusResponse.Status.FAILED;

/**
 * This class is used to get bin service info
 */
public class BinServiceClient extends BaseClient {

    private static volatile BinServiceClient instance = null;                    //BinServiceClient instance

    /**
     * Field initializers run after the super constructor, so mContext is already set when the
     * executor is looked up.
     */
    final ApiExecutor apiExecutor = ApiExecutor.getInstance(mContext);                  //Api executor instance

    /**
     * @param context     android context.
     * @param environment {@link Environment}
     */
    private BinServiceClient(final Context context, final Environment environment) {
        super(context, environment);
    }

    /**
     * @param context     android context.
     * @param environment {@link Environment}
     * @return BinServiceClient instance.
     */
    public static BinServiceClient getInstance(final Context context, final Environment environment) {

        // Double-checked locking over the volatile field creates one client. The context and
        // environment from the first call are kept, and later arguments are ignored.
        if (instance == null) {
            synchronized (BinServiceClient.class) {
                if (instance == null) {
                    instance = new BinServiceClient(context, environment);

                }
            }
        }
        return instance;
    }

    /**
     * Return the bin service info request
     *
     * @param binNumber {@link String}
     * @return ApiRequest
     */
    private ApiRequest buildBinInfoRequest(final String binNumber) {
        // The BIN number becomes a path parameter of the BIN_GET_INFO endpoint, with no extra
        // headers.
        return new ApiRequest.Builder(Api.BIN_GET_INFO).pathParams(binNumber).build();
    }

    /**
     * Return the bin service info request
     *
     * @param authorization {@link String}
     * @param binNumber     {@link String}
     * @return ApiRequest
     */
    private ApiRequest buildAuthBinInfoRequest(final String authorization,
                                               final String binNumber) {

        // Header values come from the access token's header form and a fixed subscription scope; a
        // null accessToken throws in fetchAuthBinInfo before this is reached.
        final Map<String, String> headers = new ArrayMap<String, String>();
        headers.put("Authorization", authorization);
        headers.put("scopes", "subscription");

        return new ApiRequest.Builder(Api.AUTH_BIN_INFO)
                .headers(headers)
                .pathParams(binNumber)
                .build();
    }

    /**
     * Fetches the bin info using the access token for authorization
     *
     * @param accessToken    {@link AccessToken}
     * @param binNumber      {@link String}
     * @param responseHandler {@link ResponseCallback}
     */
    public synchronized void fetchAuthBinInfo(
            final AccessToken accessToken,
            final String binNumber,
            final ResponseCallback<BinServiceResponse> responseHandler) {

        final ApiRequest apiRequest = buildAuthBinInfoRequest(accessToken.getHeaderAccessToken(), binNumber);
        // The authorized call passes the environment's auth BIN URL explicitly, while fetchBinInfo
        // passes none and leaves the target to the executor.
        apiExecutor.executeCustomJsonApi(environment.getAuthBinURL(), this, apiRequest, new ResponseCallback() {
            public void handleJson(final JSONObject jsonObject) {
                // A null JSON object is reported as an error rather than parsed, so the caller
                // receives either a parsed response or a CitrusError.
                if (jsonObject != null) {
                    final BinServiceResponse binServiceResponse = BinServiceResponse.fromJSON(jsonObject.toString());
                    sendResponse(responseHandler, binServiceResponse);
                } else {
                    sendError(responseHandler, new CitrusError("Unable to get bin service response", FAILED));
                }
            }

            @Override
            public void error(final CitrusError t) {
                sendError(responseHandler, t);
            }

            @Override
            public void success(Object o) {
                // The executor's success value is taken as a JSONObject and routed through
                // handleJson.
                handleJson((JSONObject) o);
            }
        });
    }

    /**
     * Fetches the bin info
     *
     * @param binNumber      {@link String}
     * @param responseHandler {@link ResponseCallback}
     */
    public synchronized void fetchBinInfo(
            final String binNumber,
            final ResponseCallback<BinServiceResponse> responseHandler) {

        final ApiRequest apiRequest = buildBinInfoRequest(binNumber);
        apiExecutor.executeCustomJsonApi(this, apiRequest, new ResponseCallback() {
            public void handleJson(final JSONObject jsonObject) {
                if (jsonObject != null) {
                    final BinServiceResponse binServiceResponse = BinServiceResponse.fromJSON(jsonObject.toString());
                    sendResponse(responseHandler, binServiceResponse);
                } else {
                    sendError(responseHandler, new CitrusError("Unable to get bin service response", FAILED));
                }
            }

            @Override
            public void error(final CitrusError t) {
                sendError(responseHandler, t);
            }

            @Override
            public void success(Object o) {
                handleJson((JSONObject) o);
            }
        });
    }

    /**
     * For cleaning up the memory
     */
    @Override
    public void destroy() {
        super.destroy();
        // Clearing the static field lets the next getInstance build a new client with the
        // arguments it is given.
        instance = null;
    }

    @Override
    public String getBaseUrl() {
        // The environment's BIN service URL serves as this client's base URL.
        return this.environment.getBinServiceURL();
    }

    @Override
    public String toString() {
        return "BinServiceClient";
    }

}
