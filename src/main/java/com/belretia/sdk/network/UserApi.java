package com.belretia.sdk.network;

import android.content.Context;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.Environment;
import com.belretia.sdk.GrantType;
import com.belretia.sdk.LoginType;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.LinkUserExtendedResponse;
import com.belretia.sdk.login.CitrusAccount;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.network.request.RequestBody;
import com.belretia.sdk.network.request.RequestBodyType;
import com.belretia.sdk.response.CitrusError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in tokens, the user's profile, the user-management OTP calls and linking a mobile number
 * to a user. Keeps the current user.
 */
public class UserApi extends BaseClient {

    private static UserApi instance;
    private CitrusUser user;

    private UserApi(Context context, Environment environment) {
        super(context, environment);
    }

    public static synchronized UserApi getInstance(Context context, Environment environment) {
        if (instance == null) {
            instance = new UserApi(context, environment);
        }
        return instance;
    }

    public void saveUser(CitrusUser user) {
        this.user = user;
    }

    public CitrusUser getUser() {
        return user;
    }

    /** A token from the token endpoint for the merchant's credentials and the given grant. */
    private void requestToken(Api api, Map<String, String> params, ResponseCallback<AccessToken> callback) {
        params.put("client_id", tokenUtils.getSigninId());
        params.put("client_secret", tokenUtils.getSigninSecret());
        executor.executeCustomObjectApi(this, new ApiRequest.Builder(api).params(params).build(), callback);
    }

    /** An account holding the token, or an error when the server gave none. */
    private void requestAccount(Map<String, String> params, final boolean fullScope, final ResponseCallback<CitrusAccount> callback) {
        requestToken(Api.SIGNIN_TOKEN, params, new ResponseCallback<AccessToken>() {
            @Override
            public void success(AccessToken token) {
                if (token == null) {
                    sendError(callback, new CitrusError("Unable to Sign In the User."));
                } else {
                    sendResponse(callback, new CitrusAccount(null, token, fullScope ? token : null));
                }
            }

            @Override
            public void error(CitrusError error) {
                sendError(callback, error);
            }
        });
    }

    /** Sends a JSON body (if any), with the token (if any), and reads the answer into the Api's class. */
    private void call(Api api, AccessToken token, JSONObject body, ResponseCallback callback) {
        ApiRequest.Builder builder = new ApiRequest.Builder(api);
        if (token != null) {
            builder.authorizationToken(token.getHeaderAccessToken());
        }
        if (body != null) {
            builder.requestBody(new RequestBody(RequestBodyType.JSON, body));
        }
        executor.executeCustomObjectApi(this, builder.build(), callback);
    }

    private static JSONObject json(String... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /** The token is full scope; it also serves the calls that need only limited scope. */
    public void signIn(String phoneNo, String code, LoginType loginType, ResponseCallback<CitrusAccount> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", loginType.name());
        params.put("username", phoneNo);
        params.put("password", code);
        requestAccount(params, true, callback);
    }

    public void refreshToken(String refreshToken, ResponseCallback<AccessToken> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", GrantType.refresh_token.name());
        params.put("refresh_token", refreshToken);
        requestToken(Api.SIGNIN_TOKEN, params, callback);
    }

    /** The merchant's own token, for calls made before any user signs in. */
    public void getSessionToken(ResponseCallback<AccessToken> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", GrantType.implicit.name());
        requestToken(Api.GET_SIGNUP_TOKEN, params, callback);
    }

    /** Keeps the profile as the current user before handing it on. */
    public void fetchUser(AccessToken token, final ResponseCallback<CitrusUser> callback) {
        call(Api.GET_PROFILE, token, null, new ResponseCallback<CitrusUser>() {
            @Override
            public void success(CitrusUser citrusUser) {
                saveUser(citrusUser);
                sendResponse(callback, citrusUser);
            }

            @Override
            public void error(CitrusError error) {
                sendError(callback, error);
            }
        });
    }

    /** The profile as the server's JSON text. */
    public void fetchUserDetails(AccessToken token, String returnUrl, ResponseCallback<String> callback) {
        ApiRequest request = new ApiRequest.Builder(Api.GET_PROFILE).authorizationToken(token.getHeaderAccessToken()).build();
        executor.executeStringApi(this, request, callback);
    }

    public void fetchUserKey(AccessToken token, ResponseCallback<String> callback) {
        ApiRequest request = new ApiRequest.Builder(Api.GET_USER_KEY).authorizationToken(token.getHeaderAccessToken()).build();
        executor.executeStringApi(this, request, callback);
    }

    /** Forgets the current user and ends the session on the server. */
    public void signOut(ResponseCallback<Boolean> callback) {
        user = null;
        call(Api.SIGNOUT, null, null, callback);
    }

    public void checkUm(String phoneNo, ResponseCallback<CitrusUMResponse> callback) {
        call(Api.UM_CHECK, null, json("mobile", phoneNo), callback);
    }

    /** Sends the user a code for the number; callbackUrl names the verification. */
    public void requestOtp(AccessToken token, String phoneNo, String callbackUrl, ResponseCallback<CitrusUMResponse> callback) {
        call(Api.UM_REQUEST_OTP, token, json("mobile", phoneNo, "callbackUrl", callbackUrl), callback);
    }

    /** Gives the user the new number, unverified, and sends it a code. */
    public void getUmResponse(AccessToken token, String otpCallBackUrl, String phoneNo, ResponseCallback<CitrusUMResponse> callback) {
        call(Api.UM_CHANGE_MOBILE, token, json("mobile", phoneNo, "callbackUrl", otpCallBackUrl), callback);
    }

    /** Checks the code sent for the verification named by callbackUrl. */
    public void verifyUm(String returnUrl, String otp, String callbackUrl, ResponseCallback<CitrusUMResponse> callback) {
        call(Api.UM_VERIFY_OTP, null, json("returnUrl", returnUrl, "otp", otp, "callbackUrl", callbackUrl), callback);
    }

    /** Finds (or makes) the user of the number and sends it a code. */
    public void linkUserAccount(String phoneNo, String returnUrl, ResponseCallback<LinkUserExtendedResponse> callback) {
        call(Api.LINK_USER, null, json("mobile", phoneNo, "returnUrl", returnUrl, "signinId", tokenUtils.getSigninId()), callback);
    }

    /** With the code the link gives a full-scope token. */
    public void linkUserWithOtp(String otp, String returnUrl, String callbackUrl, LinkUserExtendedResponse response,
                                ResponseCallback<CitrusAccount> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", GrantType.link_user.name());
        params.put("uuid", response.getLinkUserUUID());
        params.put("otp", otp);
        requestAccount(params, true, callback);
    }

    /** Without a code the link gives only a limited-scope token. */
    public void linkUser(LinkUserExtendedResponse response, String phoneNo, ResponseCallback<CitrusAccount> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("grant_type", GrantType.link_user.name());
        params.put("uuid", response.getLinkUserUUID());
        params.put("mobile", phoneNo);
        requestAccount(params, false, callback);
    }

    public void unlinkUserAccount(AccessToken token, String id, ResponseCallback<String> callback) {
        ApiRequest request = new ApiRequest.Builder(Api.UNLINK_USER).pathParams(id)
                .authorizationToken(token.getHeaderAccessToken()).build();
        executor.executeStringApi(this, request, callback);
    }

    @Override
    public String getBaseUrl() {
        return environment.getBaseUrl();
    }

    @Override
    public void destroy() {
        super.destroy();
        instance = null;
    }
}
