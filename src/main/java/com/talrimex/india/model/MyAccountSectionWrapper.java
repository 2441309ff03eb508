package com.talrimex.india.model;

import org.json.JSONObject;

/**
 * One sub-result of a combined answer (home, my account, plans): its "subapi" name, status,
 * message and "result" object.
 */
public class MyAccountSectionWrapper {
    private String subApi;
    private String status;
    private String message;
    private JSONObject apiResult;

    public MyAccountSectionWrapper(JSONObject subResult) {
        subApi = subResult.optString("subapi");
        status = subResult.optString("status");
        message = subResult.optString("message");
        apiResult = subResult.optJSONObject("result");
    }

    public String getSubApi() {
        return subApi;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getApiResult() {
        return apiResult;
    }

    /** the amount of the section's purchase ("item_amount"), e.g. an itemised bill */
    public String getItemAmount() {
        return apiResult == null ? "" : apiResult.optString("item_amount");
    }
}
