/*
 * Volley StringRequest that lets the caller supply a raw byte body, headers, params and content
 * type, each falling back to Volley's default when null. Response parsing and delivery stay with
 * StringRequest, which receives the success listener through super; only the outgoing parts of the
 * request are overridden.
 */
package com.belretia.sdk.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.belretia.sdk.logger.CitrusLogger;

import java.util.Map;

public class StringApiRequest extends StringRequest {

    /**
     * Sent as given when non-null. Otherwise StringRequest's own getBody encodes whatever
     * getParams() returns.
     */
    private final byte[] body;
    private final Map<String, String> headers;
    private final String contentType;
    private Response.Listener<String> successListener;
    private Map<String, String> params;

    /**
     * @param successListener Listener to receive the String response
     * @param errorListener Error listener
     */
    public StringApiRequest(int method,
                            String url,
                            final Response.Listener<String> successListener,
                            Response.ErrorListener errorListener,
                            Map<String, String> params,
                            byte[] body,
                            Map<String, String> headers,
                            String contentType) {
        // The success listener goes to StringRequest, which delivers parsed responses to it.
        super(method, url, successListener, errorListener);
        CitrusLogger.d("URL : " + url);
        this.successListener = successListener;
        this.params        = params;
        this.body          = body;
        this.headers       = headers;
        this.contentType   = contentType;
    }

    /**
     * Returns the request body.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        CitrusLogger.d("getBody(): body = " + body);
        // The fallback is Volley's form encoding of getParams(), so params set here reach the body
        // only when body is null.
        return (body!=null) ? body : super.getBody();
    }

    @Override
    public String getBodyContentType() {
        String contentType;
        // With no content type given, Volley's form content type applies, which matches the
        // fallback body encoding.
        if (this.contentType == null) {
            contentType = super.getBodyContentType();
        } else {
            contentType = this.contentType;
            CitrusLogger.d("getBodyContentType(): " + contentType);
        }
        return contentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers;
        // With no headers given, Volley's default header map is used.
        if (this.headers == null) {
            headers = super.getHeaders();
        } else {
            headers = this.headers;
            CitrusLogger.d("reqHeaders: ", headers);
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params;
        // With no params given, Volley's default applies, so the fallback body built from params
        // is empty or null.
        if (this.params == null) {
            params = super.getParams();
        } else {
            params = this.params;
            CitrusLogger.d("getParams(): = ",params);
        }
        return params;
    }
}
