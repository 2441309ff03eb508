/*
 * Volley request that sends a prebuilt string body, or URL-encoded params when there is no body,
 * with caller-supplied headers and content type. It parses the reply into a JSONObject. An empty
 * reply body is delivered as a null JSONObject rather than an error, while an unsupported charset
 * or bad JSON text becomes a ParseError. Each override falls back to Volley's default when its
 * field is null. Parsing runs in parseNetworkResponse, and the result reaches successListener
 * through deliverResponse.
 */
package com.belretia.sdk.network.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.belretia.sdk.logger.CitrusLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonApiRequest extends Request<JSONObject> {

    /**
     * Preferred payload: when it is non-null it is sent as UTF-8 and params are not used for the
     * body.
     */
    private final String body;
    private final Map<String, String> headers;
    private final String contentType;
    private Response.Listener<JSONObject> successListener;
    private Map<String, String> params;

    public JsonApiRequest(int method,
                          String url,
                          Map<String, String> params,
                          Response.Listener<JSONObject> successListener,
                          Response.ErrorListener errorListener,
                          String body,
                          Map<String, String> headers,
                          String contentType) {
        super(method, url, errorListener);
        CitrusLogger.d("URL :"+url);
        this.successListener = successListener;
        this.params       = params;
        this.body         = body;
        this.headers      = headers;
        this.contentType  = contentType;
    }

    /**
     * Logs the Response headers
     */
    private void logResponseHeaders(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        if(headers!=null) {
            StringBuilder builder = new StringBuilder();
            builder.append(".respHeaders(): Total responseHeaders = ").append(headers.size())
                    .append('\n');
            for (String key : headers.keySet()) {
                builder.append("Header = ")
                        .append(key)
                        .append(':')
                        .append(headers.get(key))
                        .append('\n');
            }
            CitrusLogger.d(builder.toString());
        }
    }

    /**
     * Protected, so a subclass can change delivery. This version hands the parsed object, which
     * may be null, to the success listener.
     */
    protected void deliverJsonResponse(JSONObject response) {
        successListener.onResponse(response);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        deliverJsonResponse(response);
    }

    /**
     * Returns the request body.
     */
    @Override
    public byte[] getBody() {
        byte[] retBody;
        try {
            // A non-null body always wins, and params become the body only when there is none.
            // Params are URL-encoded and joined with a leading '&', e.g. "&amount=1.0&currency=INR", in
            // the map's iteration order.
            if(body!=null) {
                CitrusLogger.d("getBody(): " + body);
                retBody = body.getBytes("utf-8");
            } else if(params!=null) {
                // Each pair adds its own '&', so an empty params map yields an empty byte array,
                // not null.
                String paramsStr = "";
                for (String key : params.keySet()) {
                    paramsStr += "&" + URLEncoder.encode(key, "utf-8") + '='
                            + URLEncoder.encode(String.valueOf(params.get(key)), "utf-8");
                }
                CitrusLogger.d("getBody(): " + paramsStr);
                retBody = paramsStr.getBytes("utf-8");
            } else {
                retBody = null;
            }
        } catch (UnsupportedEncodingException uee) {
            retBody = null;
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    body, "utf-8");
        }
        if (retBody == null) {
            CitrusLogger.w("getBody(): NULL for " + getUrl());
        }
        return retBody;
    }

    @Override
    public String getBodyContentType() {
        String contentType;
        // With no content type given, Volley's default content type is used.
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
        // With no headers given, Volley's default (empty) header map is used.
        if (this.headers == null) {
            headers = super.getHeaders();
        } else {
            headers = this.headers;
            // only header names are logged, values may carry access tokens
            CitrusLogger.d("reqHeaders: %s", headers.keySet());
        }
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params;
        // With no params map given, Volley's default is used.
        if (this.params == null) {
            params = super.getParams();
        } else {
            params = this.params;
            CitrusLogger.d("params", params);
        }
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        Response<JSONObject> responseResult;
        try {
            CitrusLogger.d("URL is"+super.getUrl());
            logResponseHeaders(response);

            // HttpHeaderParser reads the charset from the Content-Type header and defaults to
            // ISO-8859-1 when none is given.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            if (TextUtils.isEmpty(jsonString)) {
                CitrusLogger.d("parseNetworkResponse(): json EMPTY");
                // A success with a null result means every listener down the chain must handle a
                // null JSONObject. Cache headers are still parsed.
                responseResult = Response.success(
                        null,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                CitrusLogger.d(jsonString);
                responseResult = Response.success(
                        new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException ex) {

            responseResult = Response.error(new ParseError(ex));
        } catch (JSONException ex) {
            responseResult = Response.error(new ParseError(ex));
        }

        return responseResult;
    }
}
