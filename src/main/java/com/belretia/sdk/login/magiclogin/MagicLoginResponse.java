/*
 * Wraps a login reply as JSON and reads it on demand. A null reply becomes an empty object, so
 * isSuccess is then false and getError carries the default message. getAccount builds a
 * CitrusAccount from the user, the full-scope token and the device token. That account has no
 * limited-scope token, and any part missing from the reply comes back null.
 */
package com.belretia.sdk.login.magiclogin;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.login.CitrusAccount;
import com.belretia.sdk.login.LoginError;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * A login's outcome: the user's full-scope token and a device token for the next login. Response
 * code "0" is success.
 */
public class MagicLoginResponse {

    private final JSONObject json;

    private MagicLoginResponse(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public static MagicLoginResponse fromJSONObject(JSONObject json) {
        return new MagicLoginResponse(json);
    }

    public boolean isSuccess() {
        return "0".equals(json.optString("responseCode"));
    }

    public LoginError getError() {
        return new LoginError(json.optString("responseCode"), json.optString("responseMessage", "Unable to login."));
    }

    public CitrusAccount getAccount() {
        JSONObject token = json.optJSONObject("fullScopeToken");
        JSONObject device = json.optJSONObject("deviceToken");
        return new CitrusAccount(CitrusUser.fromJSONObject(json.optJSONObject("user")), null,
                token == null ? null : AccessToken.fromJSON(token.toString()),
                device == null ? null : new Gson().fromJson(device.toString(), DeviceToken.class));
    }
}
