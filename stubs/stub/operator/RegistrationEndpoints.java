/*
 * Part of the operator API stand-in (see OperatorServer), not app code: language texts, app
 * version, session, registration by number and OTP, SIM details, referral, the login carousel,
 * the home API and the care number.
 */
package stub.operator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class RegistrationEndpoints {

    /** SIM and device details received (capturesimdetail), for a run or test to read */
    static final List<JSONObject> simDetails = new ArrayList<JSONObject>();
    /** refer codes handed out (getrefercode) -> customer_id, and the codes already used */
    static final Map<String, String> referCodes = new java.util.HashMap<String, String>();
    static final List<String> usedReferCodes = new ArrayList<String>();

    private RegistrationEndpoints() {
    }

    static void register(Map<String, OperatorServer.Endpoint> endpoints) {
        simDetails.clear();
        referCodes.clear();
        usedReferCodes.clear();

        endpoints.put("multilanguage/index", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject texts = OperatorState.seed.getJSONObject("languages").optJSONObject(request.optString("lnid"));
                if (texts == null) {
                    return OperatorServer.fail("Unknown language.");
                }
                JSONObject answer = new JSONObject(texts.toString());
                answer.put("status", "true");
                answer.put("message", "Language texts.");
                return answer;
            }
        });

        endpoints.put("registration/validateappversion", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return OperatorServer.ok("App version.", new JSONObject().put("version", OperatorState.appVersion));
            }
        });

        endpoints.put("registration/validatesession", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject customer = OperatorState.customer(request);
                if (customer == null || !customer.optJSONArray("numbers").toString().contains("\"" + request.optString("msidn") + "\"")) {
                    return OperatorServer.fail("session_expired");
                }
                return OperatorServer.ok("Valid session.", null);
            }
        });

        endpoints.put("registration/verifymobilenumber", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                String mobile = request.optString("msidn");
                JSONObject number = OperatorState.number(mobile);
                if (number == null) {
                    return OperatorServer.fail("Please enter a valid Talrimex number.");
                }
                JSONObject result = new JSONObject();
                result.put("circle_id", number.getString("circle_id"));
                result.put("circle", number.getString("circle"));
                result.put("secrete_otp", "1".equals(request.optString("send_otp_flag")) ? OperatorState.sendOtp(mobile) : "");
                return OperatorServer.ok("1".equals(request.optString("send_otp_flag"))
                        ? "An OTP has been sent to " + mobile + "." : "Valid number.", result);
            }
        });

        endpoints.put("registration/registeraccount", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                String mobile = request.optString("msidn");
                JSONObject number = OperatorState.number(mobile);
                if (number == null) {
                    return OperatorServer.fail("Please enter a valid Talrimex number.");
                }
                if (!OperatorState.checkOtp(mobile, request.optString("otp"), request.optString("secrete_otp"))) {
                    return OperatorServer.fail("The OTP you entered is not valid. Please try again.");
                }
                number.put("type", "primary");
                JSONObject customer = OperatorState.register(mobile, request.optString("name", null));
                JSONObject result = new JSONObject();
                result.put("customer_id", customer.getString("customer_id"));
                result.put("session_token", customer.getString("session_token"));
                return OperatorServer.ok("Registered successfully.", result);
            }
        });

        endpoints.put("registration/capturesimdetail", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                synchronized (simDetails) {
                    simDetails.add(request);
                }
                return OperatorServer.ok("Details saved.", null);
            }
        });

        endpoints.put("mergecustomeraccount/getrefercode", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject customer = OperatorState.customer(request);
                if (customer == null) {
                    return OperatorServer.fail("session_expired");
                }
                String code = request.optString("udid");
                if (code.trim().length() == 0) {
                    code = "C" + customer.getString("customer_id");
                }
                synchronized (referCodes) {
                    referCodes.put(code, customer.getString("customer_id"));
                }
                return OperatorServer.ok("Refer code.", new JSONObject().put("refer_code", code));
            }
        });

        endpoints.put("mergecustomeraccount/checkreferbenefit", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject customer = OperatorState.customer(request);
                if (customer == null) {
                    return OperatorServer.fail("session_expired");
                }
                String code = request.optString("refer_code").trim();
                synchronized (referCodes) {
                    String referrer = referCodes.get(code);
                    if (referrer == null || referrer.equals(customer.getString("customer_id")) || usedReferCodes.contains(code + "|" + customer.getString("customer_id"))) {
                        return OperatorServer.fail("This refer code is not valid.");
                    }
                    usedReferCodes.add(code + "|" + customer.getString("customer_id"));
                }
                return OperatorServer.ok("Refer benefit applied.", null);
            }
        });

        endpoints.put("mergecustomeraccount/getcarasoule", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return OperatorServer.ok("Carousel list.", new JSONObject().put("carousel_list", OperatorState.list("carousel")));
            }
        });

        endpoints.put("otherservices/getcirclecustomercarecontactlist", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject circle = OperatorState.circleById(request.optString("circle_id"));
                if (circle == null) {
                    return OperatorServer.fail("Circle not found.");
                }
                return OperatorServer.ok("Customer care.", new JSONObject().put("circle_contact", circle.optString("care_number")));
            }
        });

        endpoints.put("mergecustomeraccount/homepageapi", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                JSONObject customer = OperatorState.customer(request);
                if (customer == null) {
                    return OperatorServer.fail("session_expired");
                }
                JSONArray subs = new JSONArray();
                JSONArray numbers = new JSONArray();
                JSONArray list = customer.getJSONArray("numbers");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject number = OperatorState.number(list.getString(i));
                    JSONObject item = new JSONObject();
                    item.put("number", number.getString("number"));
                    item.put("circle", number.getString("circle"));
                    item.put("circle_id", number.getString("circle_id"));
                    item.put("balance", number.getString("balance"));
                    item.put("data_balance", number.optString("data_balance"));
                    item.put("type", i == 0 ? "primary" : "additional");
                    numbers.put(item);
                }
                subs.put(sub("getcustomernumbers", "Your numbers list.", new JSONObject().put("number_list", numbers)));
                JSONObject info = new JSONObject();
                info.put("customer_name", customer.optString("customer_name"));
                info.put("customer_email", customer.optString("customer_email"));
                subs.put(sub("getcustomerinfo", "", new JSONObject().put("customer_info", info)));
                subs.put(sub("getnotificationslist", "Your notifications.", OtherEndpoints.notificationList(customer)));
                subs.put(sub("getsequencetiles", "Sequence List", new JSONObject().put("tilesList", OperatorState.list("tiles"))));
                subs.put(sub("getpromocodes", "Promo codes.", RechargeEndpoints.promoCodes()));
                subs.put(sub("getinsurancedetails", "Insurance details", InsuranceEndpoints.details(customer.getString("msidn"))));
                subs.put(sub("getfloatingbuttons", "Floating buttons", new JSONObject().put("floating_list", OperatorState.list("floating"))));
                JSONObject answer = OperatorServer.ok("success", subs);
                answer.put("apiName", "homepageapi");
                return answer;
            }
        });

        OperatorServer.Endpoint terms = new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject request) throws Exception {
                return OperatorServer.page("Terms and conditions",
                        "Recharges are final once done. The OTP sent to your number confirms that you own it.");
            }
        };
        endpoints.put("registration/termsandcondition", terms);
    }

    static JSONObject sub(String subApi, String message, JSONObject result) throws Exception {
        JSONObject sub = OperatorServer.ok(message, result);
        sub.put("subapi", subApi);
        return sub;
    }
}
