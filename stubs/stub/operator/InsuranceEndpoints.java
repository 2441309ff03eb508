/*
 * Part of the operator API stand-in (see OperatorServer), not app code: the free life insurance
 * that comes with recharges. A customer opts in (registration/insuranceoptin), names a nominee,
 * and is covered in proportion to the average monthly recharge of the number; the FAQ and
 * how-to-claim pages the app shows in a WebView are served here too.
 */
package stub.operator;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import stub.StubHttpsServer;

final class InsuranceEndpoints {

    /** the insured customers by their number (msidn): {"nominee": {name, mobile, relation}} */
    private static final Map<String, JSONObject> insured = new HashMap<String, JSONObject>();

    private InsuranceEndpoints() {
    }

    static void register(Map<String, OperatorServer.Endpoint> endpoints) throws Exception {
        synchronized (InsuranceEndpoints.class) {
            insured.clear();
            JSONObject seeded = settings().optJSONObject("insured");
            for (Iterator<String> it = seeded == null ? null : seeded.keys(); it != null && it.hasNext(); ) {
                String msidn = it.next();
                insured.put(msidn, new JSONObject(seeded.getJSONObject(msidn).toString()));
            }
        }

        // Opts the customer's picked number in, with a nominee if one is sent; with nomineeFlag
        // "saveNomineeOnly" only the nominee of an insured customer changes.
        endpoints.put("registration/insuranceoptin", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject req) throws Exception {
                JSONObject customer = OperatorState.customer(req);
                if (customer == null) {
                    return OperatorServer.fail("session_expired");
                }
                // the number picked on the form, one of the customer's; a nominee save names none
                String msidn = req.optString("selected_mobile_no", customer.getString("msidn"));
                if (OperatorState.customerByNumber(msidn) != customer) {
                    return OperatorServer.fail("This number is not on your account.");
                }
                boolean nomineeOnly = "saveNomineeOnly".equals(req.optString("nomineeFlag"));
                String message;
                synchronized (InsuranceEndpoints.class) {
                    JSONObject record = insured.get(msidn);
                    if (nomineeOnly && record == null) {
                        return OperatorServer.fail("Please opt in for the insurance first.");
                    }
                    JSONObject nominee = null;
                    if (nomineeOnly || req.has("nomineeName")) {
                        String name = req.optString("nomineeName").trim();
                        String mobile = req.optString("nomineeMobile").trim();
                        String relation = req.optString("nomineeRelation").trim();
                        if (name.isEmpty() || relation.isEmpty() || !mobile.matches("\\d{10}") || mobile.equals("0000000000")) {
                            return OperatorServer.fail("Please enter the nominee's name, relation and 10 digit mobile number.");
                        }
                        if (mobile.equals(msidn)) {
                            return OperatorServer.fail("The nominee's number must differ from your own.");
                        }
                        nominee = new JSONObject().put("name", name).put("mobile", mobile).put("relation", relation);
                    }
                    if (record == null) {
                        record = new JSONObject();
                        insured.put(msidn, record);
                        message = "You have opted in for free life insurance on " + msidn + ".";
                    } else {
                        message = nomineeOnly ? "Your nominee details were saved." : "You are already insured.";
                    }
                    if (nominee != null) {
                        record.put("nominee", nominee);
                    }
                }
                return OperatorServer.ok(message, details(msidn));
            }
        });

        StubHttpsServer.route("/apiv7/registration/insurancefaq", page("Insurance FAQ",
                "<h3>Who is insured?</h3><p>Every customer who opts in on the app is covered for free.</p>"
                + "<h3>How much is the cover?</h3><p>" + coverMultiple() + " times your average monthly recharge.</p>"
                + "<h3>How do I keep the cover?</h3><p>Recharge each month for at least your average recharge.</p>"));
        StubHttpsServer.route("/apiv7/registration/insurancehowtoclaim", page("How to claim",
                "<ol><li>The nominee calls customer care within 90 days.</li>"
                + "<li>The nominee sends the death certificate and an ID proof.</li>"
                + "<li>The cover is paid to the nominee's bank account.</li></ol>"));
    }

    /**
     * The getinsurancedetails result of a customer's number, for the home API: is_insured,
     * opt_in_status ("yes"/"no"), average_recharge, recharge_done, recharge_pending (what is left
     * to recharge this month to reach the average), insurance_cover (whole rupees, as strings) and
     * the nominee {name, mobile, relation} when one is named.
     */
    static synchronized JSONObject details(String msidn) throws Exception {
        JSONObject record = insured.get(msidn);
        JSONObject recharges = settings().optJSONObject("recharges");
        JSONObject own = recharges == null ? null : recharges.optJSONObject(msidn);
        int average = own == null ? 0 : own.optInt("average_recharge");
        int done = own == null ? 0 : own.optInt("recharge_done");
        JSONObject details = new JSONObject();
        details.put("is_insured", record == null ? "no" : "yes");
        details.put("opt_in_status", record == null ? "no" : "yes");
        details.put("average_recharge", String.valueOf(average));
        details.put("recharge_done", String.valueOf(done));
        details.put("recharge_pending", String.valueOf(Math.max(0, average - done)));
        details.put("insurance_cover", String.valueOf(record == null ? 0 : average * coverMultiple()));
        if (record != null && record.has("nominee")) {
            details.put("nominee", record.getJSONObject("nominee"));
        }
        return details;
    }

    private static JSONObject settings() {
        JSONObject settings = OperatorState.seed.optJSONObject("insurance");
        return settings == null ? new JSONObject() : settings;
    }

    private static int coverMultiple() {
        return settings().optInt("cover_multiple", 0);
    }

    private static StubHttpsServer.Route page(final String title, final String body) {
        return new StubHttpsServer.Route() {
            @Override
            public String answer(String method, String path, String query, Map<String, String> headers, String requestBody) {
                return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h2>" + title + "</h2>"
                        + body + "</body></html>";
            }
        };
    }
}
