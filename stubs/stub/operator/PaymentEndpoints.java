/*
 * Part of the operator API stand-in (see OperatorServer), not app code: the payment of a
 * transaction (a recharge made by the amount check, or an itemised bill): its payment details for
 * the gateway (PayU's hash, the other gateway's signed bill), its status, the payment from the
 * prepaid balance with an OTP, the itemised bill, the wallet the app links (an outside billing
 * service, proxied here), and the rating sent from the success screen. The gateways tell the
 * outcome through OperatorState.paymentResult.
 */
package stub.operator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stub.payu.PayuServer;

final class PaymentEndpoints {

    /** the merchant's access key and secret at the other gateway (the SDK's), which sign its bills */
    static final String CITRUS_ACCESS_KEY = "OPACCESS7K", CITRUS_SECRET = "opSecretStandIn";
    /** Only tests set this: the wallet pays. Otherwise every wallet payment is declined. */
    public static volatile boolean walletPays;
    /** the ratings sent from the success screen */
    static final List<JSONObject> ratings = new ArrayList<JSONObject>();
    /** wallet balances by wallet number, and the access tokens of linked wallets (token -> number) */
    static final Map<String, BigDecimal> wallets = new HashMap<String, BigDecimal>();
    static final Map<String, String> walletTokens = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();
    private static final String EXPIRED = "session_expired";

    private PaymentEndpoints() {
    }

    static void register(Map<String, OperatorServer.Endpoint> endpoints) throws Exception {
        synchronized (OperatorState.class) {
            OperatorState.transactions.clear();
            ratings.clear();
            wallets.clear();
            walletTokens.clear();
            walletPays = false;
            JSONArray seeded = payment().optJSONArray("wallets");
            for (int i = 0; seeded != null && i < seeded.length(); i++) {
                wallets.put(seeded.getJSONObject(i).getString("number"), new BigDecimal(seeded.getJSONObject(i).getString("balance")));
            }
        }
        PayuServer.register();

        // portal_transaction_id (coupon_code): the transaction's status, and its payment details while it is unpaid
        endpoints.put("rechargenumber/quickgettransactiondetail", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                JSONObject customer = OperatorState.customer(req);
                if (customer == null) {
                    return OperatorServer.fail(EXPIRED);
                }
                synchronized (OperatorState.class) {
                    JSONObject t = transaction(req);
                    if (t == null) {
                        return OperatorServer.fail("No such transaction.");
                    }
                    String number = t.optString("number");
                    JSONObject detail = new JSONObject();
                    detail.put("transaction_id", t.optString("transaction_id"));
                    detail.put("portal_transaction_id", t.optString("portal_transaction_id"));
                    detail.put("recharge_status", t.optString("recharge_status", "pending"));
                    detail.put("recharge_amount", t.optString("amount"));
                    detail.put("order_id", t.optString("portal_transaction_id"));
                    detail.put("msidn", number);
                    detail.put("mainBalance", OperatorState.number(number).optString("balance"));
                    detail.put("productCategory", "Recharge");
                    detail.put("coupon_code", t.optString("coupon_code"));
                    // the offer of a promo code sent with the request
                    detail.put("offer_amount", RechargeEndpoints.offer(req.optString("coupon_code"), t.optString("amount")));
                    detail.put("gateway_type", gateway(t));
                    if (!"success".equals(detail.getString("recharge_status"))) {
                        detail.put("payment_params", paymentParams(t, customer));
                    }
                    return OperatorServer.ok("Transaction detail.", new JSONObject().put("transactionDetial", detail));
                }
            }
        });

        // transaction_id, portal_transaction_id, pg_name (coupon_code, offer_amount): the way the transaction goes to be paid
        endpoints.put("rechargenumber/quickupdatetransactionstatusinfo", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                if (OperatorState.customer(req) == null) {
                    return OperatorServer.fail(EXPIRED);
                }
                synchronized (OperatorState.class) {
                    JSONObject t = transaction(req);
                    if (t == null || !t.optString("transaction_id").equals(req.optString("transaction_id"))) {
                        return OperatorServer.fail("No such transaction.");
                    }
                    // a paid transaction takes only the record of the way that paid it (the wallet pays before this call)
                    boolean paid = "success".equals(t.optString("recharge_status"));
                    if (paid && !req.optString("pg_name").equalsIgnoreCase(t.optString("pg_name"))) {
                        return OperatorServer.fail("This transaction is already paid.");
                    }
                    t.put("pg_name", req.optString("pg_name"));
                    t.put("coupon_code", req.optString("coupon_code"));
                    t.put("offer_amount", req.optString("offer_amount"));
                    if (!paid) {
                        t.put("recharge_status", "initiated");
                    }
                    return OperatorServer.ok("Transaction updated.", new JSONObject().put("portal_transaction_id", t.getString("portal_transaction_id")));
                }
            }
        });

        // selected_mobile_no, portal_transaction_id: sends the OTP that pays from the balance; result.otp is its secret
        endpoints.put("rechargenumber/quicksendotpforprepaidrecharge", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                if (OperatorState.customer(req) == null) {
                    return OperatorServer.fail(EXPIRED);
                }
                synchronized (OperatorState.class) {
                    JSONObject t = transaction(req);
                    if (t == null) {
                        return OperatorServer.fail("No such transaction.");
                    }
                    String number = t.optString("number");
                    JSONObject result = new JSONObject();
                    result.put("otp", OperatorState.sendOtp(number));
                    result.put("circle_id", OperatorState.number(number).optString("circle_id"));
                    return OperatorServer.ok("An OTP was sent to " + number + ".", result);
                }
            }
        });

        // portal_transaction_id, recharge_amount, otp, secrete_otp: pays the recharge from the main balance
        endpoints.put("rechargenumber/quicksubmitprepaidtransactioninfo", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                if (OperatorState.customer(req) == null) {
                    return OperatorServer.fail(EXPIRED);
                }
                synchronized (OperatorState.class) {
                    JSONObject t = transaction(req);
                    if (t == null) {
                        return OperatorServer.fail("No such transaction.");
                    }
                    if ("success".equals(t.optString("recharge_status"))) {
                        return OperatorServer.fail("This transaction is already paid.");
                    }
                    if (money(req.optString("recharge_amount")).compareTo(money(t.optString("amount"))) != 0) {
                        return OperatorServer.fail("The amount does not match the transaction.");
                    }
                    JSONObject answer = payFromBalance(t, req);
                    if (answer != null) {
                        return answer;
                    }
                    settle(t, "prepaid", t.getString("portal_transaction_id"), true);
                    JSONObject result = new JSONObject();
                    result.put("main_balance", OperatorState.number(t.optString("number")).optString("balance"));
                    result.put("offer_image", "");
                    result.put("productCategory", "Recharge");
                    return OperatorServer.ok("Your recharge of Rs " + t.optString("amount") + " was successful.", result);
                }
            }
        });

        // recharge_amount, email_id, payment_type (prepaid or bank), or the transaction ids of one made before:
        // an itemised bill's transaction; prepaid sends its OTP, bank gives the gateway's payment details
        endpoints.put("customeraccount/getitemisedprepaidinfo", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                JSONObject customer = OperatorState.customer(req);
                if (customer == null) {
                    return OperatorServer.fail(EXPIRED);
                }
                synchronized (OperatorState.class) {
                    JSONObject t;
                    String number = req.optString("selected_mobile_no");
                    if (req.optString("portal_transaction_id").length() > 0) {
                        t = transaction(req);
                        if (t == null || !t.optBoolean("itemised")) {
                            return OperatorServer.fail("No such transaction.");
                        }
                    } else {
                        if (OperatorState.number(number) == null) {
                            return OperatorServer.fail("Please select a number of our network.");
                        }
                        if (money(req.optString("recharge_amount")).signum() <= 0) {
                            return OperatorServer.fail("Invalid amount.");
                        }
                        t = newTransaction(number, req.optString("recharge_amount"));
                        t.put("itemised", true);
                        t.put("email", req.optString("email_id"));
                    }
                    JSONObject info = new JSONObject();
                    info.put("transaction_id", t.getString("transaction_id"));
                    info.put("portal_transaction_id", t.getString("portal_transaction_id"));
                    info.put("amount", t.getString("amount"));
                    info.put("gateway_type", gateway(t));
                    if ("prepaid".equals(req.optString("payment_type"))) {
                        info.put("otp", OperatorState.sendOtp(number));
                        info.put("otp_text", "Enter the OTP sent to " + number + ".");
                    } else {
                        info.put("payment_params", paymentParams(t, customer));
                    }
                    return OperatorServer.ok("", new JSONObject().put("prepaid_info", info));
                }
            }
        });

        // transaction_id, otp, secrete_otp, email_id: pays the itemised bill from the balance and sends it
        endpoints.put("customeraccount/generateitemisedbill", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                if (OperatorState.customer(req) == null) {
                    return OperatorServer.fail(EXPIRED);
                }
                synchronized (OperatorState.class) {
                    JSONObject t = null;
                    for (JSONObject each : OperatorState.transactions.values()) {
                        if (each.optBoolean("itemised") && each.optString("transaction_id").equals(req.optString("transaction_id"))
                                && each.optString("number").equals(req.optString("selected_mobile_no"))) {
                            t = each;
                        }
                    }
                    if (t == null || "success".equals(t.optString("recharge_status"))) {
                        return OperatorServer.fail("No unpaid itemised bill for this transaction.");
                    }
                    JSONObject answer = payFromBalance(t, req);
                    if (answer != null) {
                        return answer;
                    }
                    settle(t, "prepaid", t.getString("portal_transaction_id"), true);
                    sendBill(t, req.optString("email_id"));
                    JSONObject result = new JSONObject();
                    result.put("main_balance", OperatorState.number(t.optString("number")).optString("balance"));
                    result.put("selected_mobile_no", t.optString("number"));
                    return OperatorServer.ok("Your itemised bill was sent to " + t.optString("email") + ".", result);
                }
            }
        });

        // portal_transaction_id: an itemised bill's payment
        endpoints.put("customeraccount/getitemisedtransactiondetail", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                if (OperatorState.customer(req) == null) {
                    return OperatorServer.fail(EXPIRED);
                }
                synchronized (OperatorState.class) {
                    JSONObject t = transaction(req);
                    if (t == null || !t.optBoolean("itemised")) {
                        return OperatorServer.fail("No such transaction.");
                    }
                    String status = t.optString("recharge_status", "pending");
                    JSONObject detail = new JSONObject();
                    detail.put("payment_type", t.optString("pg_name"));
                    detail.put("payment_gateway_id", t.optString("payment_gateway_id"));
                    detail.put("BankRefNo", t.optString("payment_gateway_id"));
                    detail.put("card_category", t.optString("pg_name"));
                    detail.put("status_code", "success".equals(status) ? "0" : "1");
                    detail.put("status_message", "success".equals(status) ? "Payment received" : "Payment not received");
                    detail.put("order_status", status);
                    return OperatorServer.ok("", new JSONObject().put("item_trans_details", detail));
                }
            }
        });

        // portal_transaction_id, otp, secrete_otp, email_id: sends the itemised bill paid by bank
        endpoints.put("customeraccount/generateitemisedbillbybankpay", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                if (OperatorState.customer(req) == null) {
                    return OperatorServer.fail(EXPIRED);
                }
                synchronized (OperatorState.class) {
                    JSONObject t = transaction(req);
                    if (t == null || !t.optBoolean("itemised") || !"success".equals(t.optString("recharge_status"))) {
                        return OperatorServer.fail("This itemised bill is not paid.");
                    }
                    if (!OperatorState.checkOtp(t.optString("number"), req.optString("otp"), req.optString("secrete_otp", null))) {
                        return OperatorServer.fail("The OTP you entered is wrong.");
                    }
                    if (req.optString("email_id").trim().length() == 0) {
                        return OperatorServer.fail("Please enter a valid e-mail ID.");
                    }
                    JSONObject bill = sendBill(t, req.optString("email_id").trim());
                    return OperatorServer.ok("Your itemised bill was sent to " + t.optString("email") + ".",
                            new JSONObject().put("bill_info", new JSONArray().put(bill)));
                }
            }
        });

        // selected_mobile_no, rating (1 to 5), feedback, portal_transaction_id, transaction_value: kept
        endpoints.put("mergecustomeraccount/saveapprating", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                int rating = req.optInt("rating");
                if (rating < 1 || rating > 5) {
                    return OperatorServer.fail("Please select a rating.");
                }
                if (OperatorState.number(req.optString("selected_mobile_no")) == null) {
                    return OperatorServer.fail("Please select a number of our network.");
                }
                synchronized (OperatorState.class) {
                    ratings.add(new JSONObject(req.toString()));
                }
                return OperatorServer.ok("Thank you for your feedback.", null);
            }
        });

        // paytm_number: sends the wallet's OTP; result.secret_key goes back with it
        endpoints.put("paytm/sendotp", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                if (OperatorState.customer(req) == null) {
                    return OperatorServer.fail("Session expired. Please register again.");
                }
                String number = req.optString("paytm_number").trim();
                synchronized (OperatorState.class) {
                    if (!wallets.containsKey(number)) {
                        return OperatorServer.fail("No wallet is registered with " + number + ".");
                    }
                }
                return OperatorServer.ok("An OTP was sent to " + number + ".", new JSONObject().put("secret_key", OperatorState.sendOtp(number)));
            }
        });

        // paytm_number, otp, secret_key: links the wallet (its access token and balance)
        endpoints.put("paytm/validateotp", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                if (OperatorState.customer(req) == null) {
                    return OperatorServer.fail("Session expired. Please register again.");
                }
                String number = req.optString("paytm_number").trim();
                if (!OperatorState.checkOtp(number, req.optString("otp"), req.optString("secret_key"))) {
                    return OperatorServer.fail("The OTP you entered is wrong.");
                }
                synchronized (OperatorState.class) {
                    String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                    walletTokens.put(token, number);
                    JSONObject result = new JSONObject();
                    result.put("access_token", token);
                    result.put("balance", wallets.get(number).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                    result.put("response_code", "01");
                    return OperatorServer.ok("Your wallet is linked.", result);
                }
            }
        });

        // access_token, portal_transaction_id, recharge_amount: pays the transaction from the linked wallet
        endpoints.put("paytm/withdraw", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                if (OperatorState.customer(req) == null) {
                    return OperatorServer.fail("Session expired. Please register again.");
                }
                synchronized (OperatorState.class) {
                    String wallet = walletTokens.get(req.optString("access_token"));
                    JSONObject t = transaction(req);
                    if (wallet == null) {
                        return OperatorServer.fail("Please link your wallet again.");
                    }
                    if (t == null || "success".equals(t.optString("recharge_status"))) {
                        return OperatorServer.fail("No unpaid transaction.");
                    }
                    BigDecimal amount = money(t.optString("amount"));
                    boolean paid = walletPays && wallets.get(wallet).compareTo(amount) >= 0;
                    if (paid) {
                        wallets.put(wallet, wallets.get(wallet).subtract(amount));
                    }
                    settle(t, "PayTM", Long.toHexString(random.nextLong()), paid);
                    JSONObject answer = paid ? OperatorServer.ok("Paid from your wallet.", null)
                            : OperatorServer.fail("Your wallet payment was declined.");
                    answer.getJSONObject("result").put("balance", wallets.get(wallet).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                    return answer;
                }
            }
        });
    }

    // ---------------------------------------------------------------- state (callers hold the OperatorState lock)

    static JSONObject payment() {
        JSONObject payment = OperatorState.seed.optJSONObject("payment");
        return payment == null ? new JSONObject() : payment;
    }

    /** the transaction of portal_transaction_id, if it is the selected number's */
    static JSONObject transaction(JSONObject req) {
        JSONObject t = OperatorState.transactions.get(req.optString("portal_transaction_id"));
        return t != null && t.optString("number").equals(req.optString("selected_mobile_no")) ? t : null;
    }

    static JSONObject newTransaction(String number, String amount) throws Exception {
        String id = String.valueOf(OperatorState.transactions.size() + 1);
        JSONObject t = new JSONObject();
        t.put("transaction_id", id);
        t.put("portal_transaction_id", "PTR" + System.currentTimeMillis() + id);
        t.put("amount", amount);
        t.put("number", number);
        OperatorState.transactions.put(t.getString("portal_transaction_id"), t);
        return t;
    }

    static String gateway(JSONObject t) {
        return t.optString("gateway_type", payment().optString("gateway_type", "payu"));
    }

    static BigDecimal money(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    /** Checks the OTP and the balance and takes the transaction's amount off the main balance; the refusal, or null. */
    static JSONObject payFromBalance(JSONObject t, JSONObject req) throws Exception {
        String number = t.optString("number");
        if (!OperatorState.checkOtp(number, req.optString("otp"), req.optString("secrete_otp", null))) {
            return OperatorServer.fail("The OTP you entered is wrong.");
        }
        JSONObject record = OperatorState.number(number);
        BigDecimal balance = money(record.optString("balance"));
        BigDecimal amount = money(t.optString("amount"));
        if (balance.compareTo(amount) < 0) {
            return OperatorServer.fail("Your balance is too low for this payment.");
        }
        record.put("balance", balance.subtract(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        return null;
    }

    /**
     * The outcome of a payment: paid (a recharge by bank or wallet adds its amount to the main
     * balance) or refused. A paid transaction stays paid.
     */
    static void settle(JSONObject t, String gateway, String paymentId, boolean paid) throws Exception {
        if (t == null || "success".equals(t.optString("recharge_status"))) {
            return;
        }
        t.put("pg_name", gateway);
        t.put("payment_gateway_id", paymentId);
        t.put("recharge_status", paid ? "success" : "failure");
        if (paid && !t.optBoolean("itemised") && !"prepaid".equals(gateway)) {
            JSONObject record = OperatorState.number(t.optString("number"));
            record.put("balance", money(record.optString("balance")).add(money(t.optString("amount"))).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        }
    }

    static JSONObject sendBill(JSONObject t, String email) throws Exception {
        if (email.length() > 0) {
            t.put("email", email);
        }
        JSONObject bill = new JSONObject();
        bill.put("bill_id", t.getString("transaction_id"));
        bill.put("invoice_url", "http://bills.example/V1/itemisedbill?id=" + t.getString("portal_transaction_id"));
        t.put("bill", bill);
        return bill;
    }

    /** what the transaction's gateway needs to take the payment: PayU's fields and hash, or the other gateway's signed bill */
    static JSONObject paymentParams(JSONObject t, JSONObject customer) throws Exception {
        String txnid = t.getString("portal_transaction_id");
        String amount = t.getString("amount");
        JSONObject params = new JSONObject();
        if ("payu".equalsIgnoreCase(gateway(t))) {
            String name = customer.optString("customer_name").trim().length() > 0 ? customer.optString("customer_name").trim() : "Customer";
            String email = customer.optString("customer_email").trim().length() > 0 ? customer.optString("customer_email").trim()
                    : customer.optString("msidn") + "@operator.example";
            String product = t.optBoolean("itemised") ? "Itemised bill" : "Recharge";
            params.put("key", PayuServer.KEY);
            params.put("txnid", txnid);
            params.put("amount", amount);
            params.put("productinfo", product);
            params.put("firstname", name);
            params.put("email", email);
            params.put("surl", "https://www.operator.example/payment/success");
            params.put("furl", "https://www.operator.example/payment/failure");
            params.put("hash", PayuServer.hash(txnid, amount, product, name, email));
            params.put("netbanking", payment().optJSONArray("payu_netbanking"));
            params.put("debitcard", payment().optJSONArray("payu_debitcard"));
            params.put("store_card", new JSONArray(PayuServer.cards(email)));
            params.put("one_click_card_tokens", new JSONObject());
            params.put("store_one_click_hash", 0);
        } else {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(CITRUS_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] signature = mac.doFinal(("merchantAccessKey=" + CITRUS_ACCESS_KEY + "&transactionId=" + txnid + "&amount=" + amount)
                    .getBytes(StandardCharsets.UTF_8));
            params.put("merchantTxnId", txnid);
            params.put("amount", amount);
            params.put("requestSignature", String.format("%040x", new BigInteger(1, signature)));
            params.put("merchantAccessKey", CITRUS_ACCESS_KEY);
            params.put("returnUrl", "https://www.operator.example/payment/return");
            params.put("customParameters", new JSONObject().put("itemized", String.valueOf(t.optBoolean("itemised"))).toString());
        }
        return params;
    }
}
