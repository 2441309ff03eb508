/*
 * Part of the operator API stand-in (see OperatorServer), not app code: the customer's numbers
 * (add a number with its OTP, remove an additional number) and the customer's profile.
 */
package stub.operator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

final class NumberEndpoints {

    /** the most numbers one customer account holds */
    static final int MAX_NUMBERS = 5;

    private NumberEndpoints() {
    }

    static void register(Map<String, OperatorServer.Endpoint> endpoints) {

        // mobile_no, circle_id, otp, secrete_otp: the OTP sent to the new number by verifymobilenumber
        endpoints.put("customeraccount/addnewnumber", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                JSONObject customer = OperatorState.customer(req);
                if (customer == null) {
                    return OperatorServer.fail("session_expired");
                }
                String mobile = req.optString("mobile_no").trim();
                JSONObject number = OperatorState.number(mobile);
                if (number == null) {
                    return OperatorServer.fail("Please enter a valid mobile number of our network.");
                }
                if (!OperatorState.checkOtp(mobile, req.optString("otp"), req.optString("secrete_otp", null))) {
                    return OperatorServer.fail("The OTP you entered is wrong.");
                }
                synchronized (OperatorState.class) {
                    if (OperatorState.customerByNumber(mobile) != null) {
                        return OperatorServer.fail("This number is already linked to an account.");
                    }
                    JSONArray numbers = customer.getJSONArray("numbers");
                    if (numbers.length() >= MAX_NUMBERS) {
                        return OperatorServer.fail("You can add up to " + MAX_NUMBERS + " numbers.");
                    }
                    numbers.put(mobile);
                }
                JSONObject result = new JSONObject();
                result.put("circle", number.optString("circle"));
                result.put("circle_id", number.optString("circle_id"));
                result.put("balance", number.optString("balance"));
                result.put("type", "additional");
                result.put("data_balance", number.optString("data_balance"));
                return OperatorServer.ok("The number " + mobile + " was added to your account.", result);
            }
        });

        // mobile_no, otp, secrete_otp: an additional number of the account leaves it
        endpoints.put("customeraccount/removeadditionalnenumber", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                JSONObject customer = OperatorState.customer(req);
                if (customer == null) {
                    return OperatorServer.fail("session_expired");
                }
                String mobile = req.optString("mobile_no").trim();
                synchronized (OperatorState.class) {
                    JSONArray numbers = customer.getJSONArray("numbers");
                    int index = -1;
                    for (int i = 0; i < numbers.length(); i++) {
                        if (numbers.optString(i).equals(mobile)) {
                            index = i;
                        }
                    }
                    if (index < 0) {
                        return OperatorServer.fail("This number is not linked to your account.");
                    }
                    if (mobile.equals(customer.optString("msidn"))) {
                        return OperatorServer.fail("The primary number can't be removed.");
                    }
                    if (!OperatorState.checkOtp(mobile, req.optString("otp"), req.optString("secrete_otp", null))) {
                        return OperatorServer.fail("The OTP you entered is wrong.");
                    }
                    numbers.remove(index);
                }
                return OperatorServer.ok("The number " + mobile + " was removed from your account.", null);
            }
        });

        // customer_name, customer_email: the home API's customer info shows them
        endpoints.put("customeraccount/updatecustomerprofile", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                JSONObject customer = OperatorState.customer(req);
                if (customer == null) {
                    return OperatorServer.fail("session_expired");
                }
                String name = req.optString("customer_name").trim();
                String email = req.optString("customer_email").trim();
                if (!name.matches("[a-zA-Z ]{1,29}")) {
                    return OperatorServer.fail("Please enter a valid name.");
                }
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return OperatorServer.fail("Please enter a valid e-mail ID.");
                }
                synchronized (OperatorState.class) {
                    customer.put("customer_name", name);
                    customer.put("customer_email", email);
                }
                return OperatorServer.ok("Your profile was updated.", null);
            }
        });
    }
}
