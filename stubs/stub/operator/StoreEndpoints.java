/*
 * Part of the operator API stand-in (see OperatorServer), not app code: the store locator's
 * state/city/area/store lists (seed keys "states", "cities", "areas", "stores"), the stores near a
 * point, the 4G SIM requests, and the 4G page the app's WebView loads (www.operator.example/4G/...).
 */
package stub.operator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.StubHttpsServer;

public final class StoreEndpoints {

    /** the 4G SIM requests received (registration/sendmefourgsim), as sent */
    public static final List<JSONObject> simRequests = new CopyOnWriteArrayList<JSONObject>();

    private StoreEndpoints() {
    }

    static void register(Map<String, OperatorServer.Endpoint> endpoints) {
        simRequests.clear();

        endpoints.put("otherservices/getstatelistwithoutlogin", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject req) throws Exception {
                JSONArray list = new JSONArray();
                JSONArray states = OperatorState.list("states");
                for (int i = 0; i < states.length(); i++) {
                    list.put(pick(states.getJSONObject(i), "state_id", "state_name"));
                }
                return OperatorServer.ok("", new JSONObject().put("state_list", list));
            }
        });

        endpoints.put("otherservices/getcitylistwithoutlogin", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject req) throws Exception {
                if (find("states", "state_id", req.optString("state_id")) == null) {
                    return OperatorServer.fail("Invalid state");
                }
                JSONArray list = new JSONArray();
                for (JSONObject city : children("cities", "state_id", req.optString("state_id"))) {
                    list.put(pick(city, "city_id", "city_name"));
                }
                return OperatorServer.ok("", new JSONObject().put("city_list", list));
            }
        });

        endpoints.put("otherservices/getarealistwithoutlogin", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject req) throws Exception {
                if (city(req.optString("state_id"), req.optString("city_id")) == null) {
                    return OperatorServer.fail("Invalid city");
                }
                JSONArray list = new JSONArray();
                for (JSONObject area : children("areas", "city_id", req.optString("city_id"))) {
                    list.put(pick(area, "area_id", "area_name"));
                }
                if (list.length() == 0) {
                    // the app knows this message (R.string.no_areaList_found)
                    return OperatorServer.fail("No areas found");
                }
                return OperatorServer.ok("", new JSONObject().put("area_list", list));
            }
        });

        endpoints.put("otherservices/getstorelistwithoutlogin", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject req) throws Exception {
                if (area(req.optString("state_id"), req.optString("city_id"), req.optString("area_id")) == null) {
                    return OperatorServer.fail("Invalid area");
                }
                JSONArray list = new JSONArray();
                for (JSONObject store : children("stores", "area_id", req.optString("area_id"))) {
                    JSONObject s = pick(store, "store_id", "store_name", "store_address", "zipcode");
                    s.put("store_lat", store.getString("lat"));
                    s.put("store_long", store.getString("long"));
                    s.put("store_contact_person", store.optString("contact_person"));
                    s.put("store_contact_no", store.optString("contact_no"));
                    s.put("store_email", store.optString("email"));
                    s.put("store_code", store.optString("code"));
                    list.put(s);
                }
                if (list.length() == 0) {
                    return OperatorServer.fail("No store found in this area");
                }
                return OperatorServer.ok("", new JSONObject().put("store_list", list));
            }
        });

        endpoints.put("otherservices/getStorebyLatlong", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject req) throws Exception {
                final double lat, lng;
                try {
                    lat = Double.parseDouble(req.optString("lat"));
                    lng = Double.parseDouble(req.optString("long"));
                } catch (NumberFormatException e) {
                    return OperatorServer.fail("Unable to get your location");
                }
                double radius = OperatorState.seed.optDouble("store_radius_km", 25);
                final Map<JSONObject, Double> distance = new HashMap<JSONObject, Double>();
                List<JSONObject> near = new ArrayList<JSONObject>();
                JSONArray stores = OperatorState.list("stores");
                for (int i = 0; i < stores.length(); i++) {
                    JSONObject store = stores.getJSONObject(i);
                    double km = km(lat, lng, store.getDouble("lat"), store.getDouble("long"));
                    if (km <= radius) {
                        distance.put(store, km);
                        near.add(store);
                    }
                }
                if (near.isEmpty()) {
                    return OperatorServer.fail("No store found near you");
                }
                Collections.sort(near, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(distance.get(a), distance.get(b));
                    }
                });
                JSONArray list = new JSONArray();
                for (JSONObject store : near) {
                    JSONObject s = pick(store, "store_id", "store_name", "store_address", "zipcode");
                    s.put("latitude", store.getString("lat"));
                    s.put("longitude", store.getString("long"));
                    s.put("contact_person", store.optString("contact_person"));
                    s.put("mobile_no", store.optString("contact_no"));
                    s.put("contact_email", store.optString("email"));
                    s.put("storecode", store.optString("code"));
                    list.put(s);
                }
                return OperatorServer.ok("", new JSONObject().put("store_list", list));
            }
        });

        endpoints.put("registration/sendmefourgsim", new OperatorServer.Endpoint() {
            @Override
            public JSONObject answer(JSONObject req) throws Exception {
                JSONObject answer;
                String msisdn = req.optString("msisdn");
                if (req.optString("name").trim().isEmpty() || req.optString("street_address").trim().isEmpty()
                        || !req.optString("email_id").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    answer = OperatorServer.fail("Please fill in every field");
                } else if (OperatorState.number(msisdn) == null) {
                    answer = OperatorServer.fail("This is not a Talrimex number");
                } else if (area(req.optString("state"), req.optString("city"), req.optString("area_name")) == null) {
                    answer = OperatorServer.fail("Please select your state, city and area");
                } else if (!req.optString("pincode").matches("\\d{6}")) {
                    answer = OperatorServer.fail("Please enter a valid pincode");
                } else {
                    simRequests.add(req);
                    answer = OperatorServer.ok("Thank you. Your 4G SIM will be delivered to your address.", null);
                }
                // the app reads this answer's message as "Message"
                answer.put("Message", answer.optString("message"));
                return answer;
            }
        });

        // the 4G page: /4G/ and the 32 hex characters of an MD5
        StubHttpsServer.route("/4G/", new StubHttpsServer.Route() {
            @Override
            public String answer(String method, String path, String query, Map<String, String> headers, String body) {
                if (!path.matches("/4G/[0-9a-f]{32}")) {
                    return null;
                }
                return "<html><body><h2>Upgrade to 4G</h2><p>Get a free 4G SIM at your door, or at a store near you.</p></body></html>";
            }
        });
    }

    private static JSONObject pick(JSONObject from, String... names) throws Exception {
        JSONObject to = new JSONObject();
        for (String name : names) {
            to.put(name, from.optString(name));
        }
        return to;
    }

    private static JSONObject find(String list, String key, String value) {
        JSONArray items = OperatorState.list(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optString(key).equals(value)) {
                return items.optJSONObject(i);
            }
        }
        return null;
    }

    private static List<JSONObject> children(String list, String parentKey, String parentId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray items = OperatorState.list(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.optJSONObject(i).optString(parentKey).equals(parentId)) {
                found.add(items.optJSONObject(i));
            }
        }
        return found;
    }

    /** the city when it lies in the state, else null */
    private static JSONObject city(String stateId, String cityId) {
        JSONObject city = find("cities", "city_id", cityId);
        return city != null && city.optString("state_id").equals(stateId) ? city : null;
    }

    /** the area when it lies in the city and the city in the state, else null */
    private static JSONObject area(String stateId, String cityId, String areaId) {
        JSONObject area = find("areas", "area_id", areaId);
        return area != null && area.optString("city_id").equals(cityId) && city(stateId, cityId) != null ? area : null;
    }

    /** great-circle distance in km */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
