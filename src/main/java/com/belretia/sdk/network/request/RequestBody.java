package com.belretia.sdk.network.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request's body. A JSON body is held as a JSONObject; given as text it is parsed here.
 */
public class RequestBody {

    private final RequestBodyType requestBodyType;
    private final Object body;

    public RequestBody(RequestBodyType requestBodyType, Object body) {
        this.requestBodyType = requestBodyType;
        if (requestBodyType == RequestBodyType.JSON && body instanceof String) {
            try {
                body = new JSONObject((String) body);
            } catch (JSONException e) {
                throw new IllegalArgumentException("Not a JSON object: " + body, e);
            }
        }
        this.body = body;
    }

    public RequestBodyType getRequestBodyType() {
        return requestBodyType;
    }

    public Object getBody() {
        return body;
    }
}
