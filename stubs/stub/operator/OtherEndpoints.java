/*
 * Part of the operator API stand-in (see OperatorServer), not app code: the customer's
 * notifications (seeded from seed.json "notifications", kept per customer with their read status),
 * the feedback sent, and the install referrer's offline conversions (a GET with query parameters).
 */
package stub.operator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.StubHttpsServer;

public final class OtherEndpoints {

    /** each customer's notifications (customer_id -> notification_list), made from the seed at first use */
    private static final Map<String, JSONArray> notifications = new HashMap<String, JSONArray>();
    /** the feedback received: mobile, email_id, subject, message, customer_id */
    public static final List<JSONObject> feedback = new CopyOnWriteArrayList<JSONObject>();
    /** the offline conversions received: adid, referrer */
    public static final List<JSONObject> conversions = new CopyOnWriteArrayList<JSONObject>();

    private OtherEndpoints() {
    }

    /**
     * The customer's notifications as a getnotificationslist result ({"notification_list": [...]}),
     * for this class and the home API's sub-result.
     */
    static synchronized JSONObject notificationList(JSONObject customer) throws Exception {
        String id = customer.getString("customer_id");
        JSONArray list = notifications.get(id);
        if (list == null) {
            list = new JSONArray(OperatorState.list("notifications").toString());
            for (int i = 0; i < list.length(); i++) {
                list.getJSONObject(i).put("read_status", "unread");
            }
            notifications.put(id, list);
        }
        return new JSONObject().put("notification_list", list);
    }

    /** Adds a notification to the customer's list, as the operator does before it sends the push. */
    public static synchronized void addNotification(String customerId, JSONObject notification) throws Exception {
        JSONObject customer = OperatorState.customers.get(customerId);
        notificationList(customer).getJSONArray("notification_list").put(new JSONObject(notification.toString()).put("read_status", "unread"));
    }

    static void register(Map<String, OperatorServer.Endpoint> endpoints) {
        synchronized (OtherEndpoints.class) {
            notifications.clear();
        }
        feedback.clear();
        conversions.clear();

        endpoints.put("otherservices/getnotificationslist", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                JSONObject customer = OperatorState.customer(req);
                if (customer == null) {
                    return OperatorServer.fail("Your session has expired. Please log in again.");
                }
                return OperatorServer.ok("Check back here for updates, exclusive offers and general notifications for you.",
                        notificationList(customer));
            }
        });

        endpoints.put("otherservices/updatenotificationreadstatus", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                JSONObject customer = OperatorState.customer(req);
                if (customer == null) {
                    return OperatorServer.fail("Your session has expired. Please log in again.");
                }
                synchronized (OtherEndpoints.class) {
                    JSONArray list = notificationList(customer).getJSONArray("notification_list");
                    for (int i = 0; i < list.length(); i++) {
                        if (list.getJSONObject(i).optString("notification_id").equals(req.optString("notification_id"))) {
                            list.getJSONObject(i).put("read_status", "read");
                            return OperatorServer.ok("Notification marked as read.", null);
                        }
                    }
                }
                return OperatorServer.fail("No such notification.");
            }
        });

        endpoints.put("otherservices/sendcustomerfeedback", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                JSONObject customer = OperatorState.customer(req);
                String mobile = req.optString("selected_mobile_no").trim();
                if (mobile.isEmpty()) {
                    mobile = req.optString("msidn").trim();
                }
                // a logged-out customer gives a number of the operator's
                if (customer == null && OperatorState.number(mobile) == null) {
                    return OperatorServer.fail("Please enter a valid mobile number.");
                }
                if (!req.optString("email_id").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return OperatorServer.fail("Please enter a valid e-mail ID.");
                }
                if (req.optString("subject").trim().isEmpty() || req.optString("message").trim().isEmpty()) {
                    return OperatorServer.fail("Please enter a subject and your feedback.");
                }
                JSONObject sent = new JSONObject();
                sent.put("mobile", mobile);
                sent.put("email_id", req.optString("email_id").trim());
                sent.put("subject", req.optString("subject"));
                sent.put("message", req.optString("message"));
                sent.put("customer_id", customer == null ? "" : customer.optString("customer_id"));
                feedback.add(sent);
                return OperatorServer.ok("Thank you for your feedback.", new JSONObject().put("feedback_id", String.valueOf(feedback.size())));
            }
        });

        endpoints.put("otherservices/offlineconversion", new OperatorServer.Endpoint() {
            public JSONObject answer(JSONObject req) throws Exception {
                if (req.optString("referrer").trim().isEmpty()) {
                    return OperatorServer.fail("No referrer.");
                }
                conversions.add(new JSONObject().put("adid", req.optString("adid")).put("referrer", req.optString("referrer")));
                return OperatorServer.ok("Conversion recorded.", null);
            }
        });

        // The conversion is a GET with query parameters: they become the request's JSON body; a
        // refused one answers 404, so the app keeps its values to send again.
        StubHttpsServer.route("/apiv7/otherservices/offlineconversion", new StubHttpsServer.Route() {
            public String answer(String method, String path, String query, Map<String, String> headers, String body) throws Exception {
                JSONObject request = new JSONObject();
                for (String pair : (query == null ? "" : query).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        request.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                String answer = OperatorServer.answer(path, request.toString());
                return "true".equals(new JSONObject(answer).optString("status")) ? answer : null;
            }
        });
    }
}
