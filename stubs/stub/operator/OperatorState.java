/*
 * Part of the operator API stand-in (see OperatorServer), not app code: its in-memory state,
 * seeded from stubs/operator/seed.json at every start.
 */
package stub.operator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class OperatorState {

    /** the seed data, as loaded at start; areas read their lists from it */
    static JSONObject seed;
    /** OTPs sent, by mobile number: what the SMS would carry, kept for the run or test to read */
    static final Map<String, String> otps = new HashMap<String, String>();

    private OperatorState() {
    }

    static synchronized void reset() throws Exception {
        File file = new File(System.getProperty("user.dir"), "stubs/operator/seed.json");
        seed = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        otps.clear();
    }

    /** the OTP last sent to this number, or null */
    public static synchronized String otpFor(String mobile) {
        return otps.get(mobile);
    }

    static JSONArray list(String name) {
        JSONArray list = seed.optJSONArray(name);
        return list == null ? new JSONArray() : list;
    }
}
