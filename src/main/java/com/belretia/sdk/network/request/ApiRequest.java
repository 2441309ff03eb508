package com.belretia.sdk.network.request;

import com.belretia.sdk.network.Api;
import com.belretia.sdk.network.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * One call of an Api: its path (with path parameters filled in), headers, form parameters and
 * body. The executor adds the client's base URL.
 */
public class ApiRequest {

    private final Api api;
    private String relativeUrl;
    private final RequestBody requestBody;
    private final Map<String, String> headers;
    private final Map<String, String> params;

    private ApiRequest(Builder builder) {
        this.api = builder.api;
        this.relativeUrl = builder.relativeUrl;
        this.requestBody = builder.requestBody;
        this.headers = builder.headers.isEmpty() ? null : builder.headers;
        this.params = builder.params;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public HttpMethod getHttpMethod() {
        return api.getMethod();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /** JSON for a JSON body; null lets Volley use its form encoding. */
    public String getBodyContentType() {
        return requestBody != null && requestBody.getRequestBodyType() == RequestBodyType.JSON
                ? "application/json; charset=utf-8" : null;
    }

    /** The class the answer is read into. */
    public Class<?> getClazz() {
        return api.getClazz();
    }

    @Override
    public String toString() {
        return api.getMethod() + " " + relativeUrl;
    }

    public static class Builder {

        private final Api api;
        private String relativeUrl;
        private RequestBody requestBody;
        private final Map<String, String> headers = new HashMap<String, String>();
        private Map<String, String> params;

        public Builder(Api api) {
            this.api = api;
            this.relativeUrl = api.getPath();
        }

        /** Fills the path's "%s" places in order. */
        public Builder pathParams(String... values) {
            this.relativeUrl = String.format(api.getPath(), (Object[]) values);
            return this;
        }

        public Builder requestBody(RequestBody requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        /** Added to the headers already set. */
        public Builder headers(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        /** The Authorization header, e.g. "Bearer abc". */
        public Builder authorizationToken(String token) {
            this.headers.put("Authorization", token);
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public ApiRequest build() {
            return new ApiRequest(this);
        }
    }
}
