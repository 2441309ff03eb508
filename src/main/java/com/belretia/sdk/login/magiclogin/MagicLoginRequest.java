/*
 * Builds the JSON body of a login call in one of two shapes. The account constructor makes a
 * DEVICE_LOGIN body from a stored account's user uuid and its device token. The other makes a
 * PASSWORD_LOGIN body from a found user, what they typed, whether it was a password or an OTP,
 * this installation's device id and the mobile they were looked up with. getJsonBody returns the
 * body as text.
 */
package com.belretia.sdk.login.magiclogin;

import android.content.Context;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.login.CitrusAccount;
import com.belretia.sdk.login.PasswordType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login: either with the device token of a stored account, or with the password or OTP a found
 * user typed, from this device.
 */
public class MagicLoginRequest {

    private final JSONObject json = new JSONObject();

    /**
     * The account must carry both a user and a device token, because both are read here;
     * MagicAccountManager keeps only accounts that have them.
     */
    public MagicLoginRequest(Context context, String signinId, String signinSecret, CitrusAccount account) {
        try {
            json.put("requestType", "DEVICE_LOGIN");
            json.put("signinId", signinId);
            json.put("signinSecret", signinSecret);
            json.put("uuid", account.getUser().getUuid());
            json.put("deviceIdentifier", account.getDeviceToken().getDeviceIdentifier());
            json.put("deviceAccessToken", account.getDeviceToken().getAccessToken());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public MagicLoginRequest(Context context, String signinId, String signinSecret, CitrusUser user,
                             String password, PasswordType passwordType, String deviceId, String requestedMobile) {
        try {
            json.put("requestType", "PASSWORD_LOGIN");
            json.put("signinId", signinId);
            json.put("signinSecret", signinSecret);
            json.put("uuid", user.getUuid());
            json.put("password", password);
            json.put("passwordType", passwordType.name());
            json.put("deviceId", deviceId);
            json.put("requestedMobile", requestedMobile);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getJsonBody() {
        return json.toString();
    }
}
