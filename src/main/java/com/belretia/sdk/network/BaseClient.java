/*
 * Shared plumbing for the network clients: it holds the context, the environment and an
 * ApiExecutor, and reaches token checks and the vanity value through one TokenUtils kept in a
 * static field. It also turns failures into CitrusError objects delivered to a ResponseCallback.
 * Subclasses build requests, run them through an executor and route results back through
 * sendResponse or one of the sendError overloads, each of which does nothing when the callback is
 * null. Because tokenUtils is static, every client shares it: each constructor reassigns it, and
 * destroy on any client clears it for all of them.
 */
package com.belretia.sdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.belretia.sdk.Environment;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.network.request.ApiExecutor;
import com.belretia.sdk.response.CitrusError;

import org.json.JSONException;
import org.json.JSONObject;

import static com.belretia.sdk.response.CitrusResponse.Status.FAILED;

/**
 * Base Client for Citrus
 */
public abstract class BaseClient {

    protected final Context mContext;                //The context

    protected final Environment environment;         //The environment for the application

    protected ApiExecutor executor;                  //The api executor

    protected static TokenUtils tokenUtils;          //The token utility

    /**
     * The constructor for BaseClient
     *
     * @param context     android context {@link Context} used for accessing device services.
     * @param environment {@link Environment}
     */
    protected BaseClient(final Context context, final Environment environment) {
        this.mContext = context;
        this.environment = environment;
        tokenUtils = TokenUtils.getInstance(mContext);
        this.executor = ApiExecutor.getInstance(context);
    }

    protected boolean validate() {
        return tokenUtils.validate();
    }

    protected String getVanity() {
        return tokenUtils.getVanity();
    }

    protected void setVanity(final String vanity) {
        tokenUtils.setVanity(vanity);
    }

    /**
     * For cleaning up the memory
     */
    public void destroy() {
        if (tokenUtils != null) {
            tokenUtils.destroy();
            tokenUtils = null;
        }
    }

    /**
     * @return the base url
     */
    public abstract String getBaseUrl();

    protected void sendError(final ResponseCallback responseHandler, final Throwable t) {
        if (responseHandler != null) {
            // The Throwable's message, which may be null, becomes the error text with FAILED
            // status.
            sendError(responseHandler, new CitrusError(t.getMessage(), FAILED));
        }
    }

    protected void sendError(final ResponseCallback responseHandler, final CitrusError error) {
        if (responseHandler != null) {
            responseHandler.error(error);
        }
    }

    public <T> void sendError(final ResponseCallback responseHandler, final VolleyError error) {

        if (responseHandler != null) {
            // A null networkResponse means no HTTP reply was received, so the fixed connection
            // message is used below and errorMsg is not.
            final NetworkResponse networkResponse = error.networkResponse;
            CitrusError citrusError;
            String errorMsg = error.getMessage();
            // Fallback order for the message is the error's own message, then its cause's message,
            // then the fixed connection text.
            if (TextUtils.isEmpty(errorMsg)) {
                if (error.getCause() != null) {
                    errorMsg = error.getCause().getMessage();
                }
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "Could not connect to the server. Please check your internet connection";
                }
            }
            if (networkResponse != null) {
                final int statusCode = networkResponse.statusCode;

                // A 500 reply gets a fixed message, and its body is never read.
                if (statusCode == 500) {
                    citrusError = new CitrusError("Internal Server Error Occurred.", FAILED);
                } else {
                    try {
                        // The body is decoded with the platform default charset and parsed as
                        // JSON. error_description wins over errorMessage, and if both are empty
                        // the message derived above is used. For example, a 400 reply with body
                        // {"errorMessage":"Invalid card"} yields "Invalid card" with status 400
                        // and the parsed object attached as error data.
                        final String responseString = new String(networkResponse.data);
                        final JSONObject jsonObject = new JSONObject(responseString);
                        String errorDes = "";
                        if (!TextUtils.isEmpty(jsonObject.optString("error_description"))) {
                            errorDes = jsonObject.optString("error_description");
                        } else if (!TextUtils.isEmpty(jsonObject.optString("errorMessage"))) {
                            errorDes = jsonObject.optString("errorMessage");
                        } else {
                            errorDes = errorMsg;
                        }
                        citrusError = new CitrusError(errorDes, FAILED);
                        citrusError.setErrorData(jsonObject);
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        citrusError = new CitrusError(errorMsg, FAILED);
                    } catch (final Exception e) {
                        e.printStackTrace();
                        citrusError = new CitrusError("OOPS! Something Went Wrong!", FAILED);
                    }
                }
                // Every error built from an HTTP reply carries its status code, including the 500
                // case.
                citrusError.setStatusCode(statusCode);
            } else {
                citrusError = new CitrusError("Could not connect to the server. Please check your internet connection", FAILED);
            }
            sendError(responseHandler, citrusError);
        }
    }

    public <T> void sendResponse(final ResponseCallback responseHandler, final T response) {
        if (responseHandler != null) {
            responseHandler.success(response);
        }
    }
}
