/*
 * Stand-in for the payment SDK's servers (the hosts com.belretia.sdk.Environment names: sign-in
 * and user management, the payment gateway, the BIN service, the wallet gateway), and for the
 * merchant's bill URL; not app code. It answers on StubHttpsServer every path the SDK's clients
 * call, in the shapes their parsers read, from in-memory state: merchant, users, tokens, OTPs,
 * saved cards, wallet balances, subscriptions. Every payment is declined (unpaid) unless a test
 * sets "paid". What an SMS or email would carry (the OTPs) is kept for a test to read.
 */
package stub.payment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.StubHttpsServer;

public final class PaymentServer {

    /** Only tests set this: when true the gateway accepts payments instead of declining them. */
    public static volatile boolean paid = false;
    /** every call received, as "METHOD path?query body" */
    public static final List<String> calls = new CopyOnWriteArrayList<String>();

    static final String MERCHANT_ID = "talrimex-india";
    static final String MERCHANT_APP_ID = "talrimex-india-app";
    static final String MERCHANT_VANITY = "talrimex";
    static final String MERCHANT_ACCESS_KEY = "TALRIMEXACCESSKEY";

    static final class User {
        String uuid;
        String email;
        String mobile;
        String password;
        boolean mobileVerified;
        double balance;
        final List<JSONObject> cards = new ArrayList<JSONObject>();
        JSONObject cashoutInfo;
        final Map<String, JSONObject> subscriptions = new HashMap<String, JSONObject>();
        String deviceId;
        String deviceToken;

        JSONObject toJSON() throws Exception {
            return new JSONObject().put("uuid", uuid).put("email", email).put("mobile", mobile)
                    .put("mobileVerified", mobileVerified);
        }
    }

    static final class Token {
        final User user;
        final boolean full;

        Token(User user, boolean full) {
            this.user = user;
            this.full = full;
        }
    }

    static final Map<String, User> users = new HashMap<String, User>();
    static final Map<String, Token> tokens = new HashMap<String, Token>();
    static final Map<String, Token> refreshTokens = new HashMap<String, Token>();
    static final Map<String, String> otps = new HashMap<String, String>();
    /** uuid and mobile waiting for verification, by the caller's callback URL */
    static final Map<String, String[]> pendingVerifications = new HashMap<String, String[]>();
    /** load-money bills by transaction id: the user whose wallet a paid bill loads */
    static final Map<String, User> loadBills = new HashMap<String, User>();
    /** wallet charges that may still be cancelled, by transaction id */
    static final Map<String, Object[]> charges = new HashMap<String, Object[]>();
    static final Random random = new Random();
    static int sequence;

    private PaymentServer() {
    }

    /** Starts the HTTPS server (if needed) with a fresh state, unpaid: one registered user with a password and a mobile not yet verified. */
    public static synchronized void start() throws Exception {
        paid = false;
        calls.clear();
        users.clear();
        tokens.clear();
        refreshTokens.clear();
        otps.clear();
        pendingVerifications.clear();
        loadBills.clear();
        charges.clear();
        sequence = 0;
        User user = newUser("asha@mail.example", "9800000001");
        user.password = "secret123";
        user.mobileVerified = false;
        StubHttpsServer.Route route = new StubHttpsServer.Route() {
            @Override
            public String answer(String method, String path, String query, Map<String, String> headers, String body) throws Exception {
                calls.add(method + " " + path + (query == null ? "" : "?" + query) + " " + body);
                JSONObject request = parse(body);
                if (query != null) {
                    JSONObject params = parse(query);
                    for (java.util.Iterator<String> names = params.keys(); names.hasNext(); ) {
                        String name = names.next();
                        request.put(name, params.get(name));
                    }
                }
                synchronized (PaymentServer.class) {
                    String answer = SignInEndpoints.answer(method, path, headers, request);
                    return answer != null ? answer : PaymentEndpoints.answer(method, path, headers, request);
                }
            }
        };
        for (String prefix : new String[]{"/oauth/", "/service/um/", "/service/v1/", "/service/v2/", "/service/moto/",
                "/binservice/", "/dynamicpricing/", "/wallet-pg/", "/merchant/"}) {
            StubHttpsServer.route(prefix, route);
        }
        StubHttpsServer.start();
    }

    public static synchronized void stop() {
        StubHttpsServer.stop();
    }

    /** The last OTP sent to a mobile number or email address, or null. */
    public static synchronized String otp(String identity) {
        return otps.get(identity);
    }

    /** A JSON body, or a form / query string, as one object. */
    static JSONObject parse(String body) throws Exception {
        if (body == null || body.trim().isEmpty()) {
            return new JSONObject();
        }
        if (body.trim().startsWith("{")) {
            return new JSONObject(body);
        }
        JSONObject form = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Answers with status 400 (or the given one) and the error body the SDK reads. */
    static StubHttpsServer.Failure fail(int status, String message) throws Exception {
        return new StubHttpsServer.Failure(status, new JSONObject().put("error_description", message).toString());
    }

    static String id(String prefix) {
        return prefix + (++sequence) + Integer.toHexString(random.nextInt());
    }

    static User newUser(String email, String mobile) {
        User user = new User();
        user.uuid = id("U");
        user.email = email;
        user.mobile = mobile;
        user.mobileVerified = mobile != null && !mobile.isEmpty();
        users.put(user.uuid, user);
        return user;
    }

    /** The user with this uuid, mobile number or email address, or null. */
    static User findUser(String identity) {
        if (identity == null || identity.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (identity.equals(user.uuid) || identity.equals(user.mobile) || identity.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    static String newOtp(String identity) {
        String otp = String.valueOf(100000 + random.nextInt(900000));
        otps.put(identity, otp);
        return otp;
    }

    /** Issues a token (user null: the merchant's) and its refresh token, as the token endpoint answers. */
    static JSONObject issueToken(User user, boolean full) throws Exception {
        Token token = new Token(user, full);
        String access = id("AT");
        String refresh = id("RT");
        tokens.put(access, token);
        refreshTokens.put(refresh, token);
        return new JSONObject().put("access_token", access).put("token_type", "bearer").put("refresh_token", refresh)
                .put("expires_in", 3600).put("scope", full ? "full" : "limited");
    }

    static Token token(Map<String, String> headers) throws Exception {
        String header = headers.get("Authorization");
        Token token = header == null ? null : tokens.get(header.replaceFirst("^Bearer ", ""));
        if (token == null) {
            throw fail(400, "Invalid or missing access token.");
        }
        return token;
    }

    /** The signed-in user of the request; full asks for a full-scope token. */
    static User user(Map<String, String> headers, boolean full) throws Exception {
        Token token = token(headers);
        if (token.user == null) {
            throw fail(400, "A user's token is needed.");
        }
        if (full && !token.full) {
            throw fail(400, "A full-scope token is needed.");
        }
        return token.user;
    }

    static double amount(JSONObject amount) {
        return amount == null ? 0 : amount.optDouble("value", 0);
    }

    static JSONObject money(double value) throws Exception {
        return new JSONObject().put("value", String.format(java.util.Locale.US, "%.2f", value)).put("currency", "INR");
    }

    static String ok(String message) throws Exception {
        return new JSONObject().put("message", message).put("status", "SUCCESSFUL").toString();
    }

    static JSONArray array(List<JSONObject> items) {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return array;
    }
}
