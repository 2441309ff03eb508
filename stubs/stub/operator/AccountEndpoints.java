/*
 * Part of the operator API stand-in (see OperatorServer), not app code: the my-account API of a
 * number (balance and packs, DND, usage, past transactions, itemised bills, VAS) and what changes
 * it: deactivating a VAS, switching a DND option, e-mailing an itemised bill, and the payment
 * details of buying one.
 */
package stub.operator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public final class AccountEndpoints {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,}$");

    /** each number's account (packs, dnd, usage, transactions, bills, vas), made from the seed the first time it is asked for */
    static final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    /** itemised bills e-mailed (number, bill_id, email_id), for a run or test to read */
    public static final List<JSONObject> billsSent = new CopyOnWriteArrayList<JSONObject>();

    private AccountEndpoints() {
    }

    static void register(Map<String, OperatorServer.Endpoint> endpoints) {
        synchronized (accounts) {
            accounts.clear();
        }
        billsSent.clear();

        endpoints.put("mergecustomeraccount/myaccountapi", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject customer = OperatorState.customer(request);
                if (customer == null) {
                    return OperatorServer.fail("session_expired");
                }
                String mobile = request.optString("selected_mobile_no", request.optString("msidn"));
                JSONObject number = numberOf(customer, mobile);
                if (number == null) {
                    return OperatorServer.fail("This number is not linked to your account.");
                }
                JSONObject account = account(mobile);
                JSONArray subs = new JSONArray();
                subs.put(sub("getcustomerbalancenew", "Customer Balance", balance(number, account)));
                subs.put(sub("getdndlist", "DND List", new JSONObject().put("dnd_list", account.getJSONArray("dnd"))));
                subs.put(sub("getmyusagesdetails", "Usage details", new JSONObject().put("usages_list", account.getJSONArray("usage"))));
                subs.put(sub("getpasttransaction", "Past transactions", new JSONObject().put("transactions", transactions(number, account))));
                JSONObject bills = new JSONObject().put("bill_list", account.getJSONArray("bills"));
                bills.put("item_amount", my().optString("itemised_bill_amount"));
                subs.put(sub("getitemisedbill", "Itemised bills", bills));
                subs.put(sub("getvaslist", "VAS services", new JSONObject().put("vas_list", account.getJSONArray("vas"))));
                JSONObject answer = OperatorServer.ok("success", subs);
                answer.put("apiName", "myaccountapi");
                return answer;
            }
        });

        endpoints.put("customeraccount/deactivatevasservice", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject customer = OperatorState.customer(request);
                if (customer == null) {
                    return OperatorServer.fail("session_expired");
                }
                String mobile = request.optString("selected_mobile_no");
                if (numberOf(customer, mobile) == null) {
                    return OperatorServer.fail("This number is not linked to your account.");
                }
                JSONArray vas = account(mobile).getJSONArray("vas");
                synchronized (accounts) {
                    for (int i = 0; i < vas.length(); i++) {
                        if (vas.getJSONObject(i).optString("option_value").equals(request.optString("option_value"))) {
                            String product = vas.getJSONObject(i).optString("product_name");
                            vas.remove(i);
                            return OperatorServer.ok(product + " has been deactivated on " + mobile + ".", null);
                        }
                    }
                }
                return OperatorServer.fail("This service is not active on " + mobile + ".");
            }
        });

        endpoints.put("customeraccount/updatedndstatus", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject customer = OperatorState.customer(request);
                if (customer == null) {
                    return OperatorServer.fail("session_expired");
                }
                String mobile = request.optString("selected_mobile_no");
                if (numberOf(customer, mobile) == null) {
                    return OperatorServer.fail("This number is not linked to your account.");
                }
                String action = request.optString("dnd_status");
                if (!action.equals("activate") && !action.equals("deactivate")) {
                    return OperatorServer.fail("Unknown DND request.");
                }
                JSONArray dnd = account(mobile).getJSONArray("dnd");
                synchronized (accounts) {
                    for (int i = 0; i < dnd.length(); i++) {
                        JSONObject option = dnd.getJSONObject(i);
                        if (option.optString("option_value").equals(request.optString("option_value"))) {
                            option.put("status", action.equals("activate") ? "active" : "deactive");
                            return OperatorServer.ok("DND for " + option.optString("description") + " has been "
                                    + action + "d on " + mobile + ".", null);
                        }
                    }
                }
                return OperatorServer.fail("Unknown DND option.");
            }
        });

        endpoints.put("customeraccount/senditemisedbill", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject customer = OperatorState.customer(request);
                if (customer == null) {
                    return OperatorServer.fail("session_expired");
                }
                String email = request.optString("email_id").trim();
                if (!EMAIL.matcher(email).matches()) {
                    return OperatorServer.fail("Please enter a valid e-mail ID.");
                }
                JSONArray numbers = customer.getJSONArray("numbers");
                for (int n = 0; n < numbers.length(); n++) {
                    JSONArray bills = account(numbers.getString(n)).getJSONArray("bills");
                    for (int i = 0; i < bills.length(); i++) {
                        JSONObject bill = bills.getJSONObject(i);
                        if (bill.getString("bill_id").equals(request.optString("bill_id"))) {
                            billsSent.add(new JSONObject().put("number", numbers.getString(n))
                                    .put("bill_id", bill.getString("bill_id")).put("email_id", email));
                            return OperatorServer.ok("Your itemised bill from " + bill.optString("bill_from") + " to "
                                    + bill.optString("bill_to") + " has been sent to " + email + ".", null);
                        }
                    }
                }
                return OperatorServer.fail("Itemised bill not found.");
            }
        });

        endpoints.put("customeraccount/getitemisedpaymentinfo", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject customer = OperatorState.customer(request);
                if (customer == null) {
                    return OperatorServer.fail("session_expired");
                }
                if (numberOf(customer, request.optString("selected_mobile_no")) == null) {
                    return OperatorServer.fail("This number is not linked to your account.");
                }
                JSONObject info = new JSONObject();
                info.put("gateway_type", my().optString("gateway_type"));
                info.put("amount", my().optString("itemised_bill_amount"));
                return OperatorServer.ok("Itemised bill payment.", new JSONObject().put("prepaid_info", info));
            }
        });
    }

    /** the seed's "myaccount" data */
    private static JSONObject my() {
        return OperatorState.seed.optJSONObject("myaccount");
    }

    /** the operator's record of the number when it is one of the customer's numbers, else null */
    static JSONObject numberOf(JSONObject customer, String mobile) throws Exception {
        JSONArray numbers = customer.optJSONArray("numbers");
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            if (numbers.optString(i).equals(mobile)) {
                return OperatorState.number(mobile);
            }
        }
        return null;
    }

    /** The number's account, made from the seed the first time: its bills get ids of their own. */
    public static JSONObject account(String mobile) throws Exception {
        synchronized (accounts) {
            JSONObject account = accounts.get(mobile);
            if (account == null) {
                JSONObject seed = my();
                account = new JSONObject();
                account.put("packs", new JSONObject(seed.getJSONObject("packs").toString()));
                account.put("usage", new JSONArray(seed.getJSONArray("usage").toString()));
                account.put("transactions", new JSONArray(seed.getJSONArray("transactions").toString()));
                account.put("vas", new JSONArray(seed.getJSONArray("vas").toString()));
                JSONArray dnd = new JSONArray(seed.getJSONArray("dnd_options").toString());
                String active = seed.getJSONArray("dnd_active").toString();
                for (int i = 0; i < dnd.length(); i++) {
                    JSONObject option = dnd.getJSONObject(i);
                    option.put("status", active.contains("\"" + option.getString("option_value") + "\"") ? "active" : "deactive");
                }
                account.put("dnd", dnd);
                JSONArray bills = new JSONArray(seed.getJSONArray("bills").toString());
                for (int i = 0; i < bills.length(); i++) {
                    bills.getJSONObject(i).put("bill_id", mobile + "-" + (i + 1));
                }
                account.put("bills", bills);
                accounts.put(mobile, account);
            }
            return account;
        }
    }

    /** main balance from the number's record, the packs from the account; the data pack holds the number's data balance */
    private static JSONObject balance(JSONObject number, JSONObject account) throws Exception {
        JSONObject result = new JSONObject(account.getJSONObject("packs").toString());
        result.put("main_balance", number.getString("balance"));
        result.put("validity", my().optString("validity"));
        JSONArray data = result.getJSONObject("data_balance").getJSONArray("data_datapack");
        for (int i = 0; i < data.length(); i++) {
            data.getJSONObject(i).put("benifit_left", number.optString("data_balance"));
        }
        return result;
    }

    /** the account's past recharges; one can be bought again ("is_active") while its plan is sold in the number's circle at that amount */
    private static JSONArray transactions(JSONObject number, JSONObject account) throws Exception {
        JSONArray list = new JSONArray(account.getJSONArray("transactions").toString());
        JSONArray plans = OperatorState.list("plans");
        for (int i = 0; i < list.length(); i++) {
            JSONObject transaction = list.getJSONObject(i);
            String active = "no";
            for (int p = 0; p < plans.length(); p++) {
                JSONObject plan = plans.getJSONObject(p);
                if (plan.optString("plan_id").equals(transaction.optString("plan_id"))
                        && plan.optString("plan_amount").equals(transaction.optString("recharge_amount"))
                        && plan.optJSONArray("circles") != null
                        && plan.getJSONArray("circles").toString().contains("\"" + number.getString("circle_id") + "\"")) {
                    active = "yes";
                }
            }
            transaction.put("is_active", active);
        }
        return list;
    }

    private static JSONObject sub(String subApi, String message, JSONObject result) throws Exception {
        JSONObject sub = OperatorServer.ok(message, result);
        sub.put("subapi", subApi);
        return sub;
    }
}
