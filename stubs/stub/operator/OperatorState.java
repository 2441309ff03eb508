/*
 * Part of the operator API stand-in (see OperatorServer), not app code: its in-memory state,
 * seeded from stubs/operator/seed.json at every start: circles, numbers, customers and their
 * sessions, and the OTPs sent.
 */
package stub.operator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class OperatorState {

    private static final SecureRandom random = new SecureRandom();

    /** the seed data, as loaded at start; areas read their lists from it */
    static JSONObject seed;
    /** OTPs sent, by mobile number: what the SMS would carry, kept for the run or test to read */
    static final Map<String, String> otps = new HashMap<String, String>();
    /** the secret that goes with each OTP (secrete_otp), by mobile number */
    static final Map<String, String> otpSecrets = new HashMap<String, String>();
    /** numbers known to the operator, by mobile number */
    static final Map<String, JSONObject> numbers = new LinkedHashMap<String, JSONObject>();
    /** registered customers, by customer_id */
    static final Map<String, JSONObject> customers = new LinkedHashMap<String, JSONObject>();
    /** session tokens issued, token -> customer_id */
    static final Map<String, String> sessions = new HashMap<String, String>();
    /** the latest app version (validateappversion); a test may raise it */
    public static String appVersion;

    private OperatorState() {
    }

    static synchronized void reset() throws Exception {
        File file = new File(System.getProperty("user.dir"), "stubs/operator/seed.json");
        seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        otps.clear();
        otpSecrets.clear();
        numbers.clear();
        customers.clear();
        sessions.clear();
        appVersion = seed.optString("app_version");
        JSONArray known = list("numbers");
        for (int i = 0; i < known.length(); i++) {
            JSONObject number = new JSONObject(known.getJSONObject(i).toString());
            JSONObject circle = circleById(number.optString("circle_id"));
            number.put("circle", circle == null ? "" : circle.optString("circle"));
            numbers.put(number.getString("number"), number);
        }
    }

    static JSONArray list(String name) {
        JSONArray list = seed.optJSONArray(name);
        return list == null ? new JSONArray() : list;
    }

    // ------------------------------------------------------------ OTP

    /** the OTP last sent to this number, or null */
    public static synchronized String otpFor(String mobile) {
        return otps.get(mobile);
    }

    /** Makes a new OTP for the number and keeps it (as the SMS would carry it); returns its secret. */
    static synchronized String sendOtp(String mobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        String secret = Long.toHexString(random.nextLong());
        otps.put(mobile, otp);
        otpSecrets.put(mobile, secret);
        return secret;
    }

    /** true when otp (and the secret, if one is given) are the ones last sent to the number */
    static synchronized boolean checkOtp(String mobile, String otp, String secret) {
        String sent = otps.get(mobile);
        if (sent == null || !sent.equals(otp == null ? null : otp.trim())) {
            return false;
        }
        return secret == null || secret.equals(otpSecrets.get(mobile));
    }

    // ------------------------------------------------------------ circles and numbers

    static JSONObject circleById(String circleId) {
        JSONArray circles = list("circles");
        for (int i = 0; i < circles.length(); i++) {
            if (circles.optJSONObject(i).optString("circle_id").equals(circleId)) {
                return circles.optJSONObject(i);
            }
        }
        return null;
    }

    /** the circle whose number prefix the mobile number starts with, or null: not the operator's number */
    static JSONObject circleOf(String mobile) {
        if (mobile == null || !mobile.matches("\\d{10}")) {
            return null;
        }
        JSONArray circles = list("circles");
        for (int i = 0; i < circles.length(); i++) {
            JSONArray prefixes = circles.optJSONObject(i).optJSONArray("prefixes");
            for (int p = 0; prefixes != null && p < prefixes.length(); p++) {
                if (mobile.startsWith(prefixes.optString(p))) {
                    return circles.optJSONObject(i);
                }
            }
        }
        return null;
    }

    /**
     * The operator's record of a number (number, circle_id, circle, balance, data_balance...), made
     * with the seed's opening balance the first time it is asked for; null when the number is not
     * the operator's.
     */
    static synchronized JSONObject number(String mobile) throws Exception {
        JSONObject number = numbers.get(mobile);
        if (number == null) {
            JSONObject circle = circleOf(mobile);
            if (circle == null) {
                return null;
            }
            number = new JSONObject();
            number.put("number", mobile);
            number.put("circle_id", circle.optString("circle_id"));
            number.put("circle", circle.optString("circle"));
            number.put("balance", seed.optString("opening_balance", "0.00"));
            number.put("data_balance", seed.optString("opening_data_balance", "0 MB"));
            numbers.put(mobile, number);
        }
        return number;
    }

    // ------------------------------------------------------------ customers and sessions

    /** Registers the number (or finds its customer) and issues a new session token. */
    static synchronized JSONObject register(String mobile, String name) throws Exception {
        JSONObject customer = customerByNumber(mobile);
        if (customer == null) {
            customer = new JSONObject();
            customer.put("customer_id", String.valueOf(customers.size() + 1));
            customer.put("msidn", mobile);
            customer.put("customer_name", name == null ? "" : name);
            customer.put("customer_email", "");
            customer.put("numbers", new JSONArray().put(mobile));
            customers.put(customer.getString("customer_id"), customer);
        } else if (name != null && name.trim().length() > 0) {
            customer.put("customer_name", name);
        }
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, customer.getString("customer_id"));
        customer.put("session_token", token);
        return customer;
    }

    static synchronized JSONObject customerByNumber(String mobile) {
        for (JSONObject customer : customers.values()) {
            JSONArray list = customer.optJSONArray("numbers");
            for (int i = 0; list != null && i < list.length(); i++) {
                if (list.optString(i).equals(mobile)) {
                    return customer;
                }
            }
        }
        return null;
    }

    /** the customer of a valid session (session_token and customer_id of the request), or null */
    static synchronized JSONObject customer(JSONObject request) {
        String customerId = sessions.get(request.optString("session_token"));
        if (customerId == null || !customerId.equals(request.optString("customer_id"))) {
            return null;
        }
        return customers.get(customerId);
    }

    /** Ends every session of the customer (a test's way to let a session expire). */
    public static synchronized void expireSessions() {
        sessions.clear();
    }

    // ------------------------------------------------------------ payment

    /**
     * Transactions by portal_transaction_id: the amount check makes a recharge's (transaction_id,
     * portal_transaction_id, amount, plan, number), getitemisedprepaidinfo an itemised bill's; the
     * payment endpoints add how it was paid and its status.
     */
    static final Map<String, JSONObject> transactions = new LinkedHashMap<String, JSONObject>();

    /**
     * A gateway's word on a payment, as its notification to the merchant carries it: the
     * transaction (by portal_transaction_id, the txnid the gateway was given) is paid or refused.
     */
    public static synchronized void paymentResult(String portalTransactionId, String gateway, String gatewayPaymentId, boolean paid) throws Exception {
        PaymentEndpoints.settle(transactions.get(portalTransactionId), gateway, gatewayPaymentId, paid);
    }

    /** The gateway that new transactions go to ("payu", or another, e.g. "belretia": the SDK's): a test's way to reach the other gateway. */
    public static synchronized void gateway(String gateway) throws Exception {
        seed.put("recharge_gateway", gateway);
        PaymentEndpoints.payment().put("gateway_type", gateway);
    }

    // ------------------------------------------------------------ numbers

    /** the customer whose account holds the number (numbers, customer_name...), or null: for the tests */
    public static synchronized JSONObject customerOf(String mobile) {
        return customerByNumber(mobile);
    }
}
