/*
 * Turns an ApiRequest into a Volley request and queues it, reporting the outcome back through a
 * BaseClient. Every execute method follows the same steps. It maps the HttpMethod to a Volley
 * method, joins a base URL with the request's relative URL, and renders the body. It then builds a
 * JsonApiRequest, ObjectApiRequest or StringApiRequest whose listeners call client.sendResponse or
 * client.sendError. Finally it tags the request, gives it a 12.5 s timeout with one retry, and
 * adds it to the shared VolleyRequestManager. The base URL comes either from the client's
 * getBaseUrl() or from an explicit string overload. Because every request carries the same tag,
 * cancelAllApiRequests drops them all at once.
 */
package com.belretia.sdk.network.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.logger.CitrusLogger;
import com.belretia.sdk.network.BaseClient;
import com.belretia.sdk.network.HttpMethod;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 *
 * Executes a particular api and sends the response or error to client.
 */
public class ApiExecutor {

    /**
     * A single tag set on every request built here, so that one cancelAll call reaches all of
     * them.
     */
    private final static String CANCEL_TAG = "com.sdk.citrus.volley.TAG";
    private static final String TAG = ApiExecutor.class.getSimpleName();
    /**
     * Volatile for the double-checked singleton in getInstance.
     */
    private static volatile ApiExecutor instance;
    private VolleyRequestManager volleyNetworkManager;

    /**
     * Private so that getInstance is the only way to get an executor; the request manager is
     * fetched once and shared by all requests.
     */
    private ApiExecutor(Context context) {
        volleyNetworkManager = VolleyRequestManager.getInstance(context);
    }

    /**
     * The context is used only when the executor is first created; later calls return the same
     * instance.
     */
    public static ApiExecutor getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiExecutor.class) {
                if (instance == null)
                    instance = new ApiExecutor(context);
            }
        }
        return instance;
    }

    /**
     * Create url from base url and relUrl
     */
    private static String getUrl(BaseClient baseApi, ApiRequest apiRequest) {
        // Plain concatenation with no separator added, e.g. base "B/" and relative "charge" give
        // "B/charge". So either the base or the relative part must carry the slash. A null or
        // empty relative URL yields the base URL alone.
        String url;
        String relUrl = apiRequest.getRelativeUrl();
        if(relUrl!=null && !relUrl.isEmpty()) {
            url = baseApi.getBaseUrl() + relUrl;
        } else {
            url = baseApi.getBaseUrl();
        }
        return url;
    }

    /**
     * Create url from base url and relUrl
     */
    private static String getUrl(String baseUrl, ApiRequest apiRequest) {
        // Same joining rule as the BaseClient overload, with the base URL passed in directly.
        String url;
        String relUrl = apiRequest.getRelativeUrl();
        if(relUrl!=null && !relUrl.isEmpty()) {
            url = baseUrl + relUrl;
        } else {
            url = baseUrl;
        }
        return url;
    }

    /**
     * Returns body of api as byte array to be used for Custom StringApiRequest.
     */
    private static byte[] getVolleyBody(ApiRequest apiRequest) {
        // Encodes with the platform default charset. A null body stays null, so StringApiRequest
        // falls back to encoding its params.
        String bodyStr = getVolleyBodyStr(apiRequest);
        return bodyStr==null ? null : bodyStr.getBytes();
    }

    /**
     * Returns body of api as string, or null if the request has no body.
     */
    private static String getVolleyBodyStr(ApiRequest apiRequest) {
        String body = null;
        // A missing request body leaves the result null. For JSON, the stored body must be a
        // JSONObject, because it is cast before toString() is called.
        RequestBody requestBody = apiRequest.getRequestBody();//can be null
        if(requestBody!=null) {
            switch (requestBody.getRequestBodyType()) {
                case JSON:
                    JSONObject json = (JSONObject) requestBody.getBody();
                    body = json.toString();
                    break;
                // STRING bodies are passed through as they are; any other body type leaves the
                // result null.
                case STRING:
                    body = (String) requestBody.getBody();
            }
        }
        return body;
    }

    /**
     * Any method not listed falls back to GET.
     */
    private static int getVolleyMethod(HttpMethod method) {
        int volleyMethod;
        switch (method) {
            case GET:
                volleyMethod = Request.Method.GET;
                break;
            case POST:
                volleyMethod = Request.Method.POST;
                break;
            case PUT:
                volleyMethod = Request.Method.PUT;
                break;
            case DELETE:
                volleyMethod = Request.Method.DELETE;
                break;
            default:
                volleyMethod = Request.Method.GET;
        }
        return volleyMethod;
    }

    private Request<?> setDefaultRetryPolicy(Request<?> request) {
        // 12500 ms initial timeout and one retry. Volley grows the timeout by the backoff
        // multiplier, so the retry waits 12500 + 12500 × 1 = 25000 ms with the default multiplier
        // of 1.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                12500,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        request.setRetryPolicy(retryPolicy);
        return request;
    }

    /**
     * Used to cancel all Api requests by this ApiExecutor
     */
    public void cancelAllApiRequests() {
        // Goes through the request manager to remove everything tagged CANCEL_TAG, which covers
        // every request this executor has queued.
        volleyNetworkManager.cancelAll(CANCEL_TAG);
    }

    /**
     * Executes CustomJsonApi request, and sends the response to the client.
     */
    public void executeCustomJsonApi(final BaseClient client,
                                     final ApiRequest request,
                                     final ResponseCallback<JSONObject> responseCallback) {
        CitrusLogger.v("%s.executeJsonApi(): request="+request+"|baseApi="+client);

        int method = getVolleyMethod(request.getHttpMethod());
        final String url = getUrl(client, request);
        // The body string goes to JsonApiRequest, whose getBody prefers it over params.
        String body = getVolleyBodyStr(request);

        Request<?> jsonRequest = new JsonApiRequest(method,
                url,
                request.getParams(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Both outcomes go back through the client rather than straight to the
                        // callback.
                        client.sendResponse(responseCallback, response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When the server sent an error body, that text is logged instead of the
                        // exception text. The callback still receives the original VolleyError.
                        String errorMsg = (error.networkResponse!=null)
                                                  ? new String(error.networkResponse.data) : error.toString();
                        CitrusLogger.e("%s.executeJsonApi().onErrorResponse(): %s | %s ", TAG, url, errorMsg);
                        client.sendError(responseCallback, error);
                    }
                },
                body,
                request.getHeaders(),
                request.getBodyContentType());

        // The tag must be set before queuing so that cancelAllApiRequests can find this request.
        jsonRequest.setTag(CANCEL_TAG);
        //set default retry policy; retries:1
        jsonRequest = setDefaultRetryPolicy(jsonRequest);
        volleyNetworkManager.addRequest(jsonRequest);
    }

    /**
     * Executes CustomJsonApi request, and sends the response to the client.
     */
    public void executeCustomJsonApi(final String baseUrl,
                                     final BaseClient client,
                                     final ApiRequest request,
                                     final ResponseCallback<JSONObject> responseCallback) {

        // Same flow as the BaseClient overload, except the URL is built on baseUrl instead of
        // client.getBaseUrl(). The client is still used to deliver results.
        int method = getVolleyMethod(request.getHttpMethod());
        final String url = getUrl(baseUrl, request);
        String body = getVolleyBodyStr(request);

        Request<?> jsonRequest = new JsonApiRequest(method,
                url,
                request.getParams(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        client.sendResponse(responseCallback, response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = (error.networkResponse!=null)
                                                  ? new String(error.networkResponse.data) : error.toString();
                        CitrusLogger.e("%s.executeCustomJsonApi().onErrorResponse(): error = %s", TAG, errorMsg);
                        client.sendError(responseCallback, error);
                    }
                },
                body,
                request.getHeaders(),
                request.getBodyContentType());

        jsonRequest.setTag(CANCEL_TAG);
        //set default retry policy; retries:1
        jsonRequest = setDefaultRetryPolicy(jsonRequest);
        volleyNetworkManager.addRequest(jsonRequest);
    }

    /**
     * Send ObjectApiRequest and send the response to client
     */
    public void executeCustomObjectApi(final BaseClient client,
                                       final ApiRequest request,
                                       final ResponseCallback responseCallback) {
        // A null type makes the four-argument overload deserialize into request.getClazz().
        executeCustomObjectApi(client, request, null, responseCallback);
    }

    /**
     * Send ObjectApiRequest and send the response to client
     */
    public void executeCustomObjectApi(final BaseClient client,
                                       final ApiRequest request,
                                       Type type,
                                       final ResponseCallback responseCallback) {

        CitrusLogger.v("%s.executeCustomObjectApi(): request=%s |type=%s | baseApi=%s",
                TAG, request, type, client);

        int method        = getVolleyMethod(request.getHttpMethod());
        final String url  = getUrl(client, request);
        String body       = getVolleyBodyStr(request);

        Request<?> objectApiRequest;
        Response.Listener volleyObjectListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                CitrusLogger.v("%s.executeCustomObjectApi().onResponse(): response = %s", TAG, response);
                client.sendResponse(responseCallback, response);
            }
        };

        Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = (error.networkResponse!=null)
                                          ? new String(error.networkResponse.data) : error.toString();
                CitrusLogger.e("%s.executeCustomObjectApi().error(): %s | %s", TAG, url, errorMsg);
                client.sendError(responseCallback, error);
            }
        };

        // Picks the target type: the request's Class when no Type is given, otherwise the explicit
        // Type, which can describe parameterized types that a Class cannot.
        if(type==null) {
            objectApiRequest = new ObjectApiRequest(url,
                    request.getClazz(),
                    method,
                    request.getHeaders(),
                    request.getParams(),
                    request.getBodyContentType(),
                    volleyObjectListener,
                    volleyErrorListener,
                    body);
        } else {
            objectApiRequest = new ObjectApiRequest(url,
                    type,
                    method,
                    request.getHeaders(),
                    request.getParams(),
                    request.getBodyContentType(),
                    volleyObjectListener,
                    volleyErrorListener,
                    body);
        }

        objectApiRequest.setTag(CANCEL_TAG);
        //set default retry policy; retries:1
        objectApiRequest = setDefaultRetryPolicy(objectApiRequest);
        volleyNetworkManager.addRequest(objectApiRequest);
    }

    /**
     * Send ObjectApiRequest and send the response to client
     */
    public void executeCustomObjectApi(final String baseUrl,
                                       final BaseClient client,
                                       final ApiRequest request,
                                       final ResponseCallback responseCallback) {
        // Delegates with a null type, so the request's Class is used.
        executeCustomObjectApi(baseUrl, client, request, null, responseCallback);
    }

    /**
     * Send ObjectApiRequest and send the response to client
     */
    public void executeCustomObjectApi(final String baseUrl,
                                       final BaseClient client,
                                       final ApiRequest request,
                                       Type type,
                                       final ResponseCallback responseCallback) {

        // Same flow as the BaseClient object overload, with the URL built on baseUrl. This variant
        // logs only the raw response or error text, without the URL.
        int method       = getVolleyMethod(request.getHttpMethod());
        final String url = getUrl(baseUrl, request);
        String body      = getVolleyBodyStr(request);

        Request<?> objectApiRequest;
        Response.Listener volleyObjectListener = new Response.Listener() {

            @Override
            public void onResponse(Object response) {
                CitrusLogger.v(response != null ? response.toString() : "");
                client.sendResponse(responseCallback, response);
            }
        };

        Response.ErrorListener volleyErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                CitrusLogger.e((error.networkResponse != null) ?
                        new String(error.networkResponse.data) : error.toString());
                client.sendError(responseCallback, error);
            }
        };

        if(type==null) {
            objectApiRequest = new ObjectApiRequest(url,
                    request.getClazz(),
                    method,
                    request.getHeaders(),
                    request.getParams(),
                    request.getBodyContentType(),
                    volleyObjectListener,
                    volleyErrorListener,
                    body);
        } else {
            objectApiRequest = new ObjectApiRequest(url,
                    type,
                    method,
                    request.getHeaders(),
                    request.getParams(),
                    request.getBodyContentType(),
                    volleyObjectListener,
                    volleyErrorListener,
                    body);
        }

        objectApiRequest.setTag(CANCEL_TAG);
        //set default retry policy; retries:1
        objectApiRequest = setDefaultRetryPolicy(objectApiRequest);
        volleyNetworkManager.addRequest(objectApiRequest);
    }

    /**
     * Execute StringApi and sends response to the client
     */
    public void executeStringApi(final BaseClient client,
                                 final ApiRequest request,
                                 final ResponseCallback responseCallback) {

        CitrusLogger.v("%s.executeStringApi(): request=%s | baseApi = %s", TAG, request, client);

        int method = getVolleyMethod(request.getHttpMethod());
        final String url = getUrl(client, request);
        // String requests take the body as bytes. A null body lets StringApiRequest fall back to
        // Volley's param encoding.
        byte[] body = getVolleyBody(request);

        StringApiRequest stringApiRequest = new StringApiRequest(method, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        CitrusLogger.v("%s.executeStringApi().onResponse(): response = %s", TAG, response);
                        client.sendResponse(responseCallback, response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = (error.networkResponse!=null)
                                                  ? new String(error.networkResponse.data) : error.toString();
                        CitrusLogger.e("%s.executeStringApi().error(): %s | %s ", TAG, url, errorMsg);
                        client.sendError(responseCallback, error);
                    }
                },
                request.getParams(),
                body,
                request.getHeaders(),
                request.getBodyContentType());

        // Applies the same 12500 ms, one-retry policy as setDefaultRetryPolicy, set directly on
        // the typed request.
        stringApiRequest.setTag(CANCEL_TAG);
        //set default retry policy; retries:1
        stringApiRequest.setRetryPolicy(new DefaultRetryPolicy(
                12500,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        volleyNetworkManager.addRequest(stringApiRequest);
    }
}
