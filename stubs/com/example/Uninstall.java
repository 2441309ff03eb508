/*
 * Stand-in for the uninstall-tracking client that GAUninstall calls (not served by any registry):
 * registers nothing over the network. execute() answers in the form GAUninstall reads
 * ({"status","error"}): "true" when a push id is given to track the install by, else "false".
 */
package com.example;

import org.json.JSONException;
import org.json.JSONObject;

public class Uninstall {

    private final String appId, gcmId, googleCid;

    public Uninstall(String appId, String adobeId, String gcmId, String googleCid) {
        this.appId = appId;
        this.gcmId = gcmId;
        this.googleCid = googleCid;
    }

    public String execute() throws JSONException {
        boolean ok = gcmId != null && !gcmId.trim().isEmpty();
        JSONObject answer = new JSONObject();
        answer.put("status", ok ? "true" : "false");
        answer.put("error", ok ? "" : "push id missing");
        answer.put("app_id", appId);
        answer.put("client_id", googleCid == null ? JSONObject.NULL : googleCid);
        return answer.toString();
    }
}
