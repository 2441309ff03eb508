/*
 * Carries one call into Volley, overriding Volley's defaults only where a value was supplied, so a
 * request without headers, content type or body keeps Volley's own behaviour. parseNetworkResponse
 * turns the raw bytes into the target type on Volley's worker thread, and deliverResponse then
 * passes the result to the listener.
 */
package com.belretia.sdk.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Volley request whose JSON answer is read into an object of the given type. An empty answer is
 * delivered as null.
 */
public class ObjectApiRequest extends Request<Object> {

    private final Type type;
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final String contentType;
    private final Response.Listener<Object> listener;
    private final String body;

    public ObjectApiRequest(String url, Type type, int method, Map<String, String> headers,
                            Map<String, String> params, String contentType, Response.Listener<Object> listener,
                            Response.ErrorListener errorListener, String body) {
        super(method, url, errorListener);
        this.type = type;
        this.headers = headers;
        this.params = params;
        this.contentType = contentType;
        this.listener = listener;
        this.body = body;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map means no headers were set, and Volley's default empty header map is sent
        // instead.
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public String getBodyContentType() {
        return contentType == null ? super.getBodyContentType() : contentType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        try {
            // A body string is sent as UTF-8 bytes; without one, Volley's default form-encodes the
            // params map if there is one.
            return body != null ? body.getBytes("UTF-8") : super.getBody();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, defaulting to UTF-8.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // A blank answer, such as an empty 200 body, succeeds with null instead of going to
            // Gson; malformed JSON becomes a ParseError for the error listener.
            Object result = json.trim().isEmpty() ? null : new Gson().fromJson(json, type);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }
}
