/*
 * Part of the operator API stand-in (see OperatorServer), not app code: the plans of a circle
 * (mergecustomeraccount/plansmerge), the amount check that opens a recharge transaction
 * (rechargenumber/quickrechargedetailswithgentr), and the promo codes the home API carries.
 * Seed keys: plan_categories, plans (each with the circles it is sold in), plan_banners,
 * recharge_gateway, promo_codes.
 */
package stub.operator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class RechargeEndpoints {

    private RechargeEndpoints() {
    }

    static void register(Map<String, OperatorServer.Endpoint> endpoints) {
        // The plans of the circle asked for (or of the number's circle): categories, all plans,
        // the exclusive ones, and the circle's banner if it has one.
        endpoints.put("mergecustomeraccount/plansmerge", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject req) throws Exception {
                String circleId = req.optString("circle_id").trim();
                if (circleId.isEmpty()) {
                    JSONObject number = OperatorState.number(req.optString("selected_mobile_no"));
                    circleId = number == null ? "" : number.optString("circle_id");
                }
                if (OperatorState.circleById(circleId) == null) {
                    return OperatorServer.fail("Please select a valid circle.");
                }
                JSONArray allPlans = new JSONArray();
                JSONArray exclusivePlans = new JSONArray();
                for (JSONObject plan : plansOf(circleId)) {
                    allPlans.put(plan);
                    if ("yes".equalsIgnoreCase(plan.optString("exclusive"))) {
                        // listed without its own category, as getaexclusiveplanslist answers
                        JSONObject exclusive = new JSONObject(plan.toString());
                        exclusive.remove("category_name");
                        exclusive.remove("category_hindi");
                        exclusivePlans.put(exclusive);
                    }
                }
                JSONArray subs = new JSONArray();
                subs.put(sub("getplanscategorylist", "Plan's categories list.",
                        new JSONObject().put("category_list", OperatorState.list("plan_categories"))));
                subs.put(sub("getallplanslist", "Plan List.", new JSONObject().put("plan_list", allPlans)));
                subs.put(sub("getaexclusiveplanslist", "Plan List.", new JSONObject().put("plan_list", exclusivePlans)));
                JSONArray banners = OperatorState.list("plan_banners");
                for (int i = 0; i < banners.length(); i++) {
                    if (banners.getJSONObject(i).optString("circle_id").equals(circleId)) {
                        subs.put(sub("getbanner", "Banner.", new JSONObject().put("banner", banners.getJSONObject(i))));
                    }
                }
                JSONObject answer = OperatorServer.ok("success", subs);
                answer.put("apiName", "plansmerge");
                return answer;
            }
        });

        // The amount (and the plan, when one is named) checked against the plans of the number's
        // circle: one plan opens a transaction and goes to payment, or to the dial code when the
        // plan can't be paid in the app; several plans of that amount go to the plan chooser.
        endpoints.put("rechargenumber/quickrechargedetailswithgentr", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject req) throws Exception {
                JSONObject customer = null;
                if (req.optString("session_token").trim().length() > 0) {
                    customer = OperatorState.customer(req);
                    if (customer == null) {
                        return OperatorServer.fail("session_expired");
                    }
                }
                String mobile = req.optString("selected_mobile_no").trim();
                JSONObject number = OperatorState.number(mobile);
                if (number == null) {
                    return OperatorServer.fail("Please enter a valid mobile number of this operator.");
                }
                String amount = req.optString("recharge_amount").trim().replaceFirst("\\.0+$", ""); // "150.0" from a notification's Buy
                if (!amount.matches("\\d{1,6}") || Integer.parseInt(amount) == 0) {
                    return OperatorServer.fail("Please enter a valid amount.");
                }
                String planId = req.optString("plan_id").trim();
                List<JSONObject> matches = new ArrayList<JSONObject>();
                for (JSONObject plan : plansOf(number.optString("circle_id"))) {
                    if (Integer.parseInt(plan.optString("plan_amount")) == Integer.parseInt(amount)
                            && (planId.isEmpty() || planId.equals(plan.optString("plan_id")))) {
                        matches.add(plan);
                    }
                }
                JSONObject result = new JSONObject();
                if (matches.isEmpty()) {
                    return OperatorServer.fail("There is no plan of Rs " + amount + " for " + number.optString("circle") + ".");
                }
                if (matches.size() > 1) {
                    result.put("redirection_page", "popup");
                    result.put("plan_list", new JSONArray(matches));
                    return OperatorServer.ok("Please choose a plan.", result);
                }
                JSONObject plan = matches.get(0);
                if ("no".equalsIgnoreCase(plan.optString("allowBank")) && "no".equalsIgnoreCase(plan.optString("allowed_prepaid"))) {
                    result.put("redirection_page", "recharge");
                    result.put("ussed_dial_text", plan.optString("ussed_dial_text"));
                    result.put("plan_info", planInfo(plan));
                    return OperatorServer.ok("Recharge by dialling.", result);
                }
                // The payer is the logged-in number, or the recharged number for a guest.
                String payer = customer != null ? customer.optString("msidn") : mobile;
                JSONObject payerNumber = OperatorState.number(payer);
                double balance = payerNumber == null ? 0 : Double.parseDouble(payerNumber.optString("balance", "0"));
                boolean lowBalance = balance < Integer.parseInt(amount);

                // kept with the payment endpoints' transactions (OperatorState.transactions, by portal_transaction_id)
                JSONObject transaction = new JSONObject();
                synchronized (OperatorState.class) {
                    transaction.put("transaction_id", String.valueOf(1000 + OperatorState.transactions.size() + 1));
                    transaction.put("portal_transaction_id", "PTR" + transaction.getString("transaction_id"));
                    transaction.put("number", mobile);
                    transaction.put("amount", plan.optString("plan_amount"));
                    transaction.put("gateway_type", OperatorState.seed.optString("recharge_gateway"));
                    OperatorState.transactions.put(transaction.getString("portal_transaction_id"), transaction);
                }
                transaction.put("customer_id", customer == null ? "" : customer.optString("customer_id"));
                transaction.put("msidn", payer);
                transaction.put("selected_mobile_no", mobile);
                transaction.put("circle_id", number.optString("circle_id"));
                transaction.put("plan_id", plan.optString("plan_id"));
                transaction.put("recharge_amount", plan.optString("plan_amount"));
                transaction.put("money_type", plan.optString("money_type"));
                transaction.put("page_key", req.optString("page_key"));
                transaction.put("status", "initiated");

                JSONObject transactionInfo = new JSONObject();
                transactionInfo.put("transaction_id", transaction.getString("transaction_id"));
                transactionInfo.put("portal_transaction_id", transaction.getString("portal_transaction_id"));
                transactionInfo.put("allowBank", plan.optString("allowBank", "yes"));
                transactionInfo.put("show_low_bal_popup", lowBalance ? "yes" : "no");
                transactionInfo.put("message", lowBalance ? "Your main balance of Rs " + payerNumber.optString("balance") + " is too low to pay Rs " + amount + " from it." : "");
                result.put("redirection_page", "payment");
                result.put("plan_info", planInfo(plan));
                result.put("transaction_info", transactionInfo);
                result.put("gateway_type", OperatorState.seed.optString("recharge_gateway"));
                return OperatorServer.ok("Proceed to payment.", result);
            }
        });
    }

    /** the plans sold in the circle, each with its category_id, category_name and category_hindi */
    static List<JSONObject> plansOf(String circleId) throws Exception {
        List<JSONObject> plans = new ArrayList<JSONObject>();
        JSONArray seeded = OperatorState.list("plans");
        JSONArray categories = OperatorState.list("plan_categories");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject plan = new JSONObject(seeded.getJSONObject(i).toString());
            JSONArray circles = (JSONArray) plan.remove("circles");
            boolean sold = false;
            for (int c = 0; circles != null && c < circles.length(); c++) {
                sold |= circles.optString(c).equals(circleId);
            }
            if (!sold) {
                continue;
            }
            for (int c = 0; c < categories.length(); c++) {
                if (categories.getJSONObject(c).optString("category_id").equals(plan.optString("category_id"))) {
                    plan.put("category_name", categories.getJSONObject(c).optString("category_name"));
                    plan.put("category_hindi", categories.getJSONObject(c).optString("category_hindi"));
                }
            }
            plan.put("can_buy", plan.optString("can_buy", "yes"));
            plan.put("allowed_prepaid", plan.optString("allowed_prepaid", "yes"));
            plan.put("allowBank", plan.optString("allowBank", "yes"));
            plan.put("show_validity", "yes");
            plan.put("show_details", "yes");
            plan.put("is_deleted", "n");
            plans.add(plan);
        }
        return plans;
    }

    /** the plan as the amount check's plan_info carries it (validity also as validity_days) */
    private static JSONObject planInfo(JSONObject plan) throws Exception {
        JSONObject info = new JSONObject(plan.toString());
        info.put("validity_days", plan.optString("validity"));
        return info;
    }

    /**
     * The "getpromocodes" sub-result of the home API: {"promocode_list":[{promo_code, title,
     * validity, offer_text, offer_text_hindi}]}, the seeded codes still valid today.
     */
    static JSONObject promoCodes() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JSONArray list = new JSONArray();
        JSONArray seeded = OperatorState.list("promo_codes");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject code = seeded.getJSONObject(i);
            if (code.optString("valid_till").compareTo(today) < 0) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("promo_code", code.optString("promo_code"));
            item.put("title", code.optString("title"));
            item.put("validity", "Valid till " + code.optString("valid_till"));
            item.put("offer_text", code.optString("offer_text"));
            item.put("offer_text_hindi", code.optString("offer_text_hindi"));
            list.put(item);
        }
        return new JSONObject().put("promocode_list", list);
    }

    /** the discount a promo code still valid today gives on the amount (its seeded percent), or "" */
    static String offer(String code, String amount) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JSONArray seeded = OperatorState.list("promo_codes");
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject promo = seeded.getJSONObject(i);
            if (promo.optString("promo_code").equalsIgnoreCase(code.trim()) && promo.optString("valid_till").compareTo(today) >= 0
                    && promo.has("discount_percent")) {
                return new BigDecimal(amount).multiply(new BigDecimal(promo.getString("discount_percent"))).movePointLeft(2)
                        .setScale(2, RoundingMode.HALF_UP).toPlainString();
            }
        }
        return "";
    }

    private static JSONObject sub(String subApi, String message, JSONObject result) throws Exception {
        JSONObject sub = new JSONObject();
        sub.put("status", "true");
        sub.put("message", message);
        sub.put("result", result);
        sub.put("subapi", subApi);
        return sub;
    }
}
