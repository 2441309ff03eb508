/*
 * Stand-in for PayU's payment gateway (secure.payu.example, path /_payment), not app code: a
 * billing service. It takes the payment the app's PaymentsActivity posts (the fields
 * PaymentPostParams built: key, txnid, amount, productinfo, firstname, email, hash, and the card,
 * saved-card token or bank code), checks the merchant key and the payment hash, keeps the card when
 * store_card is 1 (the saved cards of that e-mail), and answers unpaid (declined) unless a test has
 * set paid. It tells the merchant (the operator stand-in) the outcome, as PayU's notification would.
 */
package stub.payu;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.StubHttpsServer;
import stub.operator.OperatorState;

public final class PayuServer {

    /** the merchant's key and salt at the gateway (the merchant makes its payment hashes with them) */
    public static final String KEY = "mKey7Q", SALT = "s4LtStandIn";
    /** Only tests set this: the gateway pays. Otherwise every payment is declined. */
    public static volatile boolean paid;
    /** the payments posted, by txnid: the posted fields with the answer's status and mihpayid */
    public static final Map<String, JSONObject> payments = new HashMap<String, JSONObject>();
    /** the cards kept (store_card 1), by the payer's e-mail */
    private static final Map<String, List<JSONObject>> cards = new HashMap<String, List<JSONObject>>();
    private static final SecureRandom random = new SecureRandom();

    private PayuServer() {
    }

    /** Adds the gateway's route to the stand-in server, with a fresh state (declined, no payments, no cards). */
    public static synchronized void register() {
        paid = false;
        payments.clear();
        cards.clear();
        StubHttpsServer.route("/_payment", new StubHttpsServer.Route() {
            @Override
            public String answer(String method, String path, String query, Map<String, String> headers, String body) throws Exception {
                return pay(new JSONObject(body == null || body.trim().isEmpty() ? "{}" : body)).toString();
            }
        });
    }

    /** sha512 of key|txnid|amount|productinfo|firstname|email|||||||||||salt, in hex */
    public static String hash(String txnid, String amount, String productInfo, String firstName, String email) throws Exception {
        String text = KEY + "|" + txnid + "|" + amount + "|" + productInfo + "|" + firstName + "|" + email + "|||||||||||" + SALT;
        byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%0128x", new BigInteger(1, digest));
    }

    /** the cards kept for the e-mail (card_token, card_name, card_brand, card_no masked, name_on_card, expiry_month, expiry_year, one_click_checkout) */
    public static synchronized List<JSONObject> cards(String email) {
        List<JSONObject> list = cards.get(email);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    static JSONObject pay(JSONObject post) throws Exception {
        String txnid = post.optString("txnid");
        String email = post.optString("email");
        String error = null;
        boolean success;
        JSONObject answer = new JSONObject();
        synchronized (PayuServer.class) {
            if (!KEY.equals(post.optString("key"))) {
                error = "Invalid merchant key";
            } else if (!hash(txnid, post.optString("amount"), post.optString("productinfo"), post.optString("firstname"), email)
                    .equals(post.optString("hash"))) {
                error = "Invalid hash";
            } else if (post.has("store_card_token") && findCard(email, post.optString("store_card_token")) == null) {
                error = "Invalid card token";
            } else if ("1".equals(post.optString("store_card")) && post.has("ccnum")) {
                keepCard(email, post);
            }
            answer.put("txnid", txnid);
            answer.put("amount", post.optString("amount"));
            answer.put("mode", post.optString("pg"));
            answer.put("mihpayid", String.valueOf(100000000 + random.nextInt(900000000)));
            success = error == null && paid;
            answer.put("status", success ? "success" : "failure");
            answer.put("error_Message", success ? "" : error != null ? error : "Transaction declined by the bank");
            payments.put(txnid, new JSONObject(post.toString()).put("status", answer.get("status")).put("mihpayid", answer.get("mihpayid")));
        }
        // outside this class's lock: the operator's lock is taken first when it reads the cards
        if (error == null) {
            OperatorState.paymentResult(txnid, "PayU", answer.getString("mihpayid"), success);
        }
        return answer;
    }

    private static JSONObject findCard(String email, String token) {
        for (JSONObject card : cards(email)) {
            if (card.optString("card_token").equals(token)) {
                return card;
            }
        }
        return null;
    }

    private static void keepCard(String email, JSONObject post) throws Exception {
        String number = post.optString("ccnum");
        JSONObject card = new JSONObject();
        card.put("card_token", Long.toHexString(random.nextLong()));
        card.put("card_name", post.optString("card_name"));
        card.put("card_brand", number.startsWith("4") ? "VISA" : number.startsWith("5") && !number.startsWith("50") ? "MASTERCARD"
                : number.startsWith("50") || number.startsWith("6") ? "MAESTRO" : "CARD");
        card.put("card_no", number.replaceAll("\\d(?=\\d{4})", "X"));
        card.put("name_on_card", post.optString("ccname"));
        card.put("expiry_month", post.optString("ccexpmon"));
        card.put("expiry_year", post.optString("ccexpyr"));
        card.put("one_click_checkout", post.optInt("one_click_checkout") == 1 ? 1 : 0);
        List<JSONObject> list = cards.get(email);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            cards.put(email, list);
        }
        list.add(card);
    }
}
