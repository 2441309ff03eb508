/*
 * Builds the JSON body of a FIND_USER request from the app's sign-in credentials, the user's email
 * and mobile, the wanted access type and a source, and returns it as text.
 */
package com.belretia.sdk.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the sign-in service who has this email or mobile and how they may log in.
 */
public class FindUserRequest {

    private final JSONObject json = new JSONObject();

    public FindUserRequest(String signinId, String signinSecret, String email, String mobile,
                           AccessType accessType, String source) {
        try {
            json.put("requestType", "FIND_USER");
            json.put("signinId", signinId);
            json.put("signinSecret", signinSecret);
            json.put("email", email);
            json.put("mobile", mobile);
            json.put("accessType", accessType.name());
            json.put("source", source);
        } catch (JSONException e) {
            // A JSONException becomes an unchecked IllegalStateException, so callers need no try
            // block.
            throw new IllegalStateException(e);
        }
    }

    public String toJsonString() {
        return json.toString();
    }
}
