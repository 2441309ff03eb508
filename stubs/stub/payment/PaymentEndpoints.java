/*
 * Stand-in, not app code: the payment paths of the payment SDK's server (PaymentServer): the
 * merchant's payment options, saved cards, BIN lookups, the gateway's payments (declined unless a
 * test sets PaymentServer.paid; the outcome goes to the operator stand-in), dynamic pricing, the
 * merchant's bill URL, the wallet (balance, load, pay, charge, cashout) and subscriptions.
 */
package stub.payment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Map;

import stub.operator.OperatorState;

import static stub.payment.PaymentServer.User;
import static stub.payment.PaymentServer.amount;
import static stub.payment.PaymentServer.fail;
import static stub.payment.PaymentServer.id;
import static stub.payment.PaymentServer.money;
import static stub.payment.PaymentServer.ok;
import static stub.payment.PaymentServer.user;

final class PaymentEndpoints {

    private static final String[][] BANKS = {{"ICICI Bank", "CID001"}, {"HDFC Bank", "CID002"}, {"SBI Bank", "CID005"}};
    /** BIN: scheme, card type, issuing bank, country */
    private static final String[][] BINS = {{"411111", "VISA", "debit", "Sandbox Bank", "IN"},
            {"555555", "MASTER_CARD", "credit", "Sandbox Bank", "IN"}};
    /** offers for dynamic pricing: rule name and percent off */
    private static final Object[][] RULES = {{"SAVE10", 10}};

    private PaymentEndpoints() {
    }

    static String answer(String method, String path, Map<String, String> headers, JSONObject request) throws Exception {
        if (path.startsWith("/service/v1/merchant/pgsetting/")) {
            if (!path.endsWith("/" + PaymentServer.MERCHANT_VANITY)) {
                throw fail(400, "Unknown merchant.");
            }
            return options(4).put("loadMoney", options(1)).toString();
        }
        if (path.startsWith("/service/v2/profile/me/payment")) {
            return savedOptions(method, path, user(headers, false), request);
        }
        if (path.startsWith("/service/v1/binbytoken/")) {
            JSONObject card = findCard(path.substring(path.lastIndexOf('/') + 1));
            if (card == null) {
                throw fail(400, "No such saved card.");
            }
            return bin(card.optString("number").substring(0, 6));
        }
        if (path.startsWith("/binservice/v2/")) {
            if (path.contains("/authbin/")) {
                PaymentServer.token(headers);
            }
            return bin(path.substring(path.lastIndexOf('/') + 1));
        }
        if (path.equals("/service/moto/authorize/struct/payment")) {
            return pay(request).toString();
        }
        if (path.startsWith("/dynamicpricing/")) {
            return price(request).toString();
        }
        if (path.equals("/merchant/bill")) {
            return bill(Double.parseDouble(request.optString("amount", "0")), request.optString("dpRuleName", null)).toString();
        }
        if (path.startsWith("/wallet-pg/")) {
            return wallet(path, headers, request);
        }
        if (path.startsWith("/service/v2/prepayment/")) {
            return prepayment(method, path, headers, request);
        }
        if (path.startsWith("/service/v2/subscription")) {
            return subscription(method, path, user(headers, true), request);
        }
        return null;
    }

    /** The merchant's first schemes and banks. */
    private static JSONObject options(int count) throws Exception {
        JSONArray schemes = new JSONArray();
        String[] all = {"VISA", "MASTER_CARD", "MAESTRO", "RUPAY"};
        for (int i = 0; i < count; i++) {
            schemes.put(all[i]);
        }
        JSONArray banks = new JSONArray();
        for (int i = 0; i < Math.min(count, BANKS.length); i++) {
            banks.put(new JSONObject().put("bankName", BANKS[i][0]).put("issuerCode", BANKS[i][1]));
        }
        return new JSONObject().put("creditCard", schemes).put("debitCard", schemes).put("netBanking", banks);
    }

    private static String bin(String bin) throws Exception {
        for (String[] row : BINS) {
            if (row[0].equals(bin)) {
                return new JSONObject().put("cardScheme", row[1]).put("cardType", row[2]).put("issuingBank", row[3])
                        .put("country", row[4]).toString();
            }
        }
        throw fail(400, "Unknown BIN.");
    }

    private static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    /** A new card's number and expiry ("MM/YYYY", not past) are good. */
    private static boolean validCard(JSONObject card) {
        String[] expiry = card.optString("expiryDate").split("/");
        if (!luhn(card.optString("number")) || expiry.length != 2 || !expiry[1].matches("\\d{4}") || !expiry[0].matches("\\d{2}")) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int month = Integer.parseInt(expiry[0]);
        int year = Integer.parseInt(expiry[1]);
        return month >= 1 && month <= 12 && (year > now.get(Calendar.YEAR)
                || (year == now.get(Calendar.YEAR) && month >= now.get(Calendar.MONTH) + 1));
    }

    private static JSONObject findCard(String token) {
        for (User user : PaymentServer.users.values()) {
            for (JSONObject card : user.cards) {
                if (token.equals(card.optString("token"))) {
                    return card;
                }
            }
        }
        return null;
    }

    private static String savedOptions(String method, String path, User user, JSONObject request) throws Exception {
        String id = path.substring("/service/v2/profile/me/payment".length()).replaceFirst("^/", "");
        if (method.equals("PUT") && id.isEmpty()) {
            JSONArray options = request.optJSONArray("paymentOptions");
            for (int i = 0; options != null && i < options.length(); i++) {
                JSONObject card = options.getJSONObject(i);
                if (!validCard(card)) {
                    throw fail(400, "Invalid card details.");
                }
                String number = card.getString("number");
                String masked = number.substring(0, 6) + number.substring(6, number.length() - 4).replaceAll(".", "X")
                        + number.substring(number.length() - 4);
                removeCard(user, masked.substring(masked.length() - 4) + ":" + card.optString("scheme"));
                user.cards.add(new JSONObject().put("type", card.optString("type")).put("token", id("CARD"))
                        .put("owner", card.optString("owner")).put("number", masked).put("scheme", card.optString("scheme"))
                        .put("expiryDate", card.optString("expiryDate")));
            }
            return ok("Payment option saved.");
        }
        if (method.equals("DELETE")) {
            if (!removeCard(user, id)) {
                throw fail(400, "No such payment option.");
            }
            return ok("Payment option deleted.");
        }
        for (JSONObject card : user.cards) {
            if (card.optString("token").equals(id)) {
                return card.toString();
            }
        }
        throw fail(400, "No such payment option.");
    }

    /** Removes the card named by its token or by "last4:SCHEME". */
    private static boolean removeCard(User user, String id) {
        for (JSONObject card : user.cards) {
            String number = card.optString("number");
            if (id.equals(card.optString("token")) || id.equals(number.substring(number.length() - 4) + ":" + card.optString("scheme"))) {
                return user.cards.remove(card);
            }
        }
        return false;
    }

    /** The gateway: checks the bill and the payment option, then declines unless paid. */
    private static JSONObject pay(JSONObject request) throws Exception {
        JSONObject option = request.optJSONObject("paymentToken");
        String txn = request.optString("merchantTxnId");
        boolean valid = !txn.isEmpty() && amount(request.optJSONObject("amount")) > 0
                && !request.optString("merchantAccessKey").isEmpty() && option != null;
        if (valid && option.optString("type").equals("netbanking")) {
            valid = false;
            for (String[] bank : BANKS) {
                valid |= bank[1].equals(option.optString("code"));
            }
        } else if (valid) {
            valid = (option.has("token") ? findCard(option.optString("token")) != null : validCard(option))
                    && option.optString("cvv").matches("\\d{3,4}");
        }
        JSONObject answer = new JSONObject().put("TxId", id("PG")).put("amount", request.opt("amount"));
        if (!valid) {
            return answer.put("TxStatus", "FAIL").put("TxMsg", "Invalid payment details.");
        }
        // the merchant (the operator stand-in) is told the outcome, the bill's merchantTxnId being its portal_transaction_id
        OperatorState.paymentResult(txn, "Citrus", answer.getString("TxId"), PaymentServer.paid);
        if (!PaymentServer.paid) {
            return answer.put("TxStatus", "FAIL").put("TxMsg", "Transaction declined by the bank.");
        }
        User loaded = PaymentServer.loadBills.remove(txn);
        if (loaded != null) {
            loaded.balance += amount(request.optJSONObject("amount"));
        }
        return answer.put("TxStatus", "SUCCESS").put("TxMsg", "Transaction successful.");
    }

    private static JSONObject price(JSONObject request) throws Exception {
        double original = amount(request.optJSONObject("originalAmount"));
        for (Object[] rule : RULES) {
            if (rule[0].equals(request.optString("ruleName"))) {
                double altered = original * (100 - (Integer) rule[1]) / 100;
                return new JSONObject().put("resultCode", "0").put("resultMessage", "Offer applied.")
                        .put("originalAmount", money(original)).put("alteredAmount", money(altered)).put("offerToken", id("OFFER"));
            }
        }
        return new JSONObject().put("resultCode", "1").put("resultMessage", "No such offer.")
                .put("originalAmount", money(original)).put("alteredAmount", money(original));
    }

    /** A bill as the merchant's server signs it. */
    private static JSONObject bill(double value, String rule) throws Exception {
        String txn = id("TXN");
        JSONObject bill = new JSONObject().put("merchantTxnId", txn).put("amount", money(value))
                .put("requestSignature", Integer.toHexString((txn + value + PaymentServer.MERCHANT_ACCESS_KEY).hashCode()))
                .put("merchantAccessKey", PaymentServer.MERCHANT_ACCESS_KEY)
                .put("returnUrl", "https://sandbox.belretia.example/merchant/return")
                .put("notifyUrl", "https://sandbox.belretia.example/merchant/notify");
        return rule == null ? bill : bill.put("customParameters", new JSONObject().put("dpRuleName", rule));
    }

    /** Takes money from the wallet when the payment is accepted; declined unless paid. */
    private static JSONObject debit(User user, double value) throws Exception {
        if (!PaymentServer.paid) {
            throw fail(402, "Transaction declined.");
        }
        if (value <= 0 || value > user.balance) {
            throw fail(400, "Insufficient balance.");
        }
        user.balance -= value;
        return new JSONObject().put("transactionId", id("WT")).put("balance", money(user.balance));
    }

    private static String wallet(String path, Map<String, String> headers, JSONObject request) throws Exception {
        if (path.equals("/wallet-pg/profile")) {
            User user = user(headers, false);
            return new JSONObject().put("userDetails", user.toJSON()).put("paymentOptionsList", PaymentServer.array(user.cards)).toString();
        }
        if (path.equals("/wallet-pg/charge")) {
            User user = user(headers, true);
            double value = amount(request.optJSONObject("amount"));
            JSONObject charge = debit(user, value);
            PaymentServer.charges.put(charge.getString("transactionId"), new Object[]{user, value});
            return charge.put("status", "SUCCESS").put("amount", money(value)).toString();
        }
        Object[] charge = PaymentServer.charges.remove(request.optString("transactionId"));
        if (charge == null) {
            throw fail(400, "No such wallet payment.");
        }
        ((User) charge[0]).balance += (Double) charge[1];
        return new JSONObject().put("transactionId", request.optString("transactionId")).put("status", "CANCELLED")
                .put("amount", money((Double) charge[1])).toString();
    }

    private static String prepayment(String method, String path, Map<String, String> headers, JSONObject request) throws Exception {
        if (path.endsWith("/balance")) {
            return money(user(headers, false).balance).toString();
        }
        User user = user(headers, true);
        if (path.endsWith("/load")) {
            JSONObject bill = bill(amount(request.optJSONObject("amount")), null).put("returnUrl", request.optString("returnUrl"));
            PaymentServer.loadBills.put(bill.getString("merchantTxnId"), user);
            return bill.toString();
        }
        if (path.endsWith("/pay")) {
            return debit(user, amount(request.optJSONObject("amount"))).put("message", "Paid from the wallet.").toString();
        }
        if (path.endsWith("/cashoutinfo")) {
            if (method.equals("PUT")) {
                user.cashoutInfo = new JSONObject().put("accountNo", request.optString("accountNo"))
                        .put("accountHolderName", request.optString("accountHolderName")).put("ifscCode", request.optString("ifscCode"));
                return ok("Bank account saved.");
            }
            if (user.cashoutInfo == null) {
                throw fail(400, "No bank account saved.");
            }
            return user.cashoutInfo.toString();
        }
        double value = amount(request.optJSONObject("amount"));
        if (!request.optString("ifscCode").matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            throw fail(400, "Invalid IFSC code.");
        }
        if (value <= 0 || value > user.balance) {
            throw fail(400, "Insufficient balance.");
        }
        user.balance -= value;
        return new JSONObject().put("transactionId", id("CO")).put("message", "Sent to account " + request.optString("accountNo"))
                .put("balance", money(user.balance)).toString();
    }

    private static String subscription(String method, String path, User user, JSONObject request) throws Exception {
        String id = path.substring("/service/v2/subscription".length()).replaceFirst("^/", "");
        if (id.isEmpty()) {
            if (method.equals("GET")) {
                return new JSONObject().put("subscriptions", new JSONArray(user.subscriptions.values())).toString();
            }
            if (amount(request.optJSONObject("amount")) <= 0) {
                throw fail(400, "An amount is needed.");
            }
            JSONObject subscription = new JSONObject().put("subscriptionId", id("SUB")).put("amount", request.get("amount"))
                    .put("frequency", request.optString("frequency", "MONTHLY")).put("status", "ACTIVE");
            user.subscriptions.put(subscription.getString("subscriptionId"), subscription);
            return subscription.toString();
        }
        JSONObject subscription = user.subscriptions.get(id);
        if (subscription == null) {
            throw fail(400, "No such subscription.");
        }
        if (!method.equals("GET")) {
            if (request.has("amount")) {
                subscription.put("amount", request.get("amount"));
            }
            if (request.has("status")) {
                subscription.put("status", request.getString("status"));
            }
        }
        return subscription.toString();
    }
}
