package com.belretia.sdk.login;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.AccessToken;

import org.json.JSONObject;

/**
 * The user found: who they are, how they may log in and a limited-scope token. Response code "0"
 * is success; any other comes with the server's message.
 */
public class FindUserResponse {

    private final JSONObject json;

    private FindUserResponse(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public static FindUserResponse fromJSONObject(JSONObject json) {
        return new FindUserResponse(json);
    }

    public boolean isSuccess() {
        return "0".equals(json.optString("responseCode"));
    }

    public LoginError getError() {
        return new LoginError(json.optString("responseCode"), json.optString("responseMessage", "Unable to find the user."));
    }

    public CitrusUser getCitrusUser() {
        return CitrusUser.fromJSONObject(json.optJSONObject("user"));
    }

    public String getUUID() {
        CitrusUser user = getCitrusUser();
        return user == null ? null : user.getUuid();
    }

    public AccessToken getLimitedScopeToken() {
        JSONObject token = json.optJSONObject("limitedScopeToken");
        return token == null ? null : AccessToken.fromJSON(token.toString());
    }

    public AvailableLoginType getAvailableLoginType() {
        String type = json.optString("availableLoginType", null);
        return type == null ? null : AvailableLoginType.valueOf(type);
    }

    /** The mobile number the user was looked up with. */
    public String getRequestedMobile() {
        return json.optString("requestedMobile", null);
    }
}
