/*
 * Stand-in for the operator's API server (the hosts www.carrier.example, www.operator.example and
 * the others the app names), not app code. It answers every path the app calls under /apiv7/ and
 * /api/ on StubHttpsServer: a JSON body in, {"status","message","result"} out, computed from the
 * in-memory state of OperatorState, seeded from stubs/operator/seed.json. Each area of the app
 * has its endpoints in its own class here.
 */
package stub.operator;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.StubHttpsServer;

public final class OperatorServer {

    /** One API path: the request's JSON body in, the whole answer out. */
    public interface Endpoint {
        JSONObject answer(JSONObject request) throws Exception;
    }

    private static final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    /** every call received, as "path body", for a run or test to read */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    private OperatorServer() {
    }

    /** Starts the HTTPS server (if needed) with a fresh state from the seed file. */
    public static synchronized void start() throws Exception {
        OperatorState.reset();
        endpoints.clear();
        calls.clear();
        RegistrationEndpoints.register(endpoints);
        RechargeEndpoints.register(endpoints);
        AccountEndpoints.register(endpoints);
        NumberEndpoints.register(endpoints);
        StoreEndpoints.register(endpoints);
        OtherEndpoints.register(endpoints);
        InsuranceEndpoints.register(endpoints);
        PaymentEndpoints.register(endpoints);
        StubHttpsServer.Route route = new StubHttpsServer.Route() {
            @Override
            public String answer(String method, String path, String query, Map<String, String> headers, String body) throws Exception {
                return OperatorServer.answer(path, body);
            }
        };
        StubHttpsServer.route("/apiv7/", route);
        StubHttpsServer.route("/api/", route);
        StubHttpsServer.start();
    }

    public static synchronized void stop() {
        StubHttpsServer.stop();
    }

    static String answer(String path, String body) throws Exception {
        calls.add(path + " " + body);
        // "/apiv7/registration/verifymobilenumber" -> "registration/verifymobilenumber"
        String key = path.replaceFirst("^/api(v7)?/", "");
        Endpoint endpoint;
        synchronized (OperatorServer.class) {
            endpoint = endpoints.get(key);
        }
        if (endpoint == null) {
            return null;
        }
        JSONObject request = body == null || body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        Object answer = endpoint.answer(request);
        return answer.toString();
    }

    /** the last call to a path ending with the given text, or null */
    public static JSONObject lastCall(String pathEnd) {
        for (int i = calls.size() - 1; i >= 0; i--) {
            String call = calls.get(i);
            int space = call.indexOf(' ');
            if (call.substring(0, space).endsWith(pathEnd)) {
                String body = call.substring(space + 1);
                try {
                    return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    static JSONObject ok(String message, Object result) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("status", "true");
        answer.put("message", message);
        answer.put("result", result == null ? new JSONObject() : result);
        return answer;
    }

    /** an HTML page (for the WebViews) in place of a JSON answer */
    static JSONObject page(final String title, final String text) {
        return new JSONObject() {
            @Override
            public String toString() {
                return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
            }
        };
    }

    static JSONObject fail(String message) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("status", "false");
        answer.put("message", message);
        answer.put("result", new JSONObject());
        return answer;
    }
}
