/*
 * Runs the login and user-management calls of the SDK through the request executor and helpers
 * inherited from BaseClient. Most calls first fetch a signup access token with the signup client
 * id, secret and implicit grant, then send a second request from that token's success callback,
 * authorized by the token. Magic login and user lookup post their JSON to the signin-token
 * endpoint with the device User-Agent, and parse the JSON reply into a response that goes to the
 * caller's callback either as a result or as its error. One shared instance is kept until destroy
 * clears it.
 */
package com.belretia.sdk.login;

import android.content.Context;

import com.belretia.sdk.Environment;
import com.belretia.sdk.GrantType;
import com.belretia.sdk.ResponseCallback;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.classes.CitrusUMResponse;
import com.belretia.sdk.classes.SendOTPResponse;
import com.belretia.sdk.classes.UpdateMobileResponse;
import com.belretia.sdk.classes.VerifyMobileResponse;
import com.belretia.sdk.device.DeviceInfo;
import com.belretia.sdk.login.magiclogin.MagicLoginRequest;
import com.belretia.sdk.login.magiclogin.MagicLoginResponse;
import com.belretia.sdk.network.Api;
import com.belretia.sdk.network.BaseClient;
import com.belretia.sdk.network.request.ApiRequest;
import com.belretia.sdk.network.request.RequestBody;
import com.belretia.sdk.network.request.RequestBodyType;
import com.belretia.sdk.response.CitrusError;
import com.belretia.sdk.response.CitrusResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginClient extends BaseClient {
    /**
     * Set once in the constructor from the context; its user agent becomes the User-Agent header
     * of every signin-token request.
     */
    private DeviceInfo deviceInfo = null;

    /**
     * Protected, so callers normally go through getInstance and share one client.
     */
    protected LoginClient(Context context, Environment environment) {
        super(context, environment);
        this.deviceInfo = DeviceInfo.getInstance(context);
    }

    @Override
    public String getBaseUrl() {
        return this.environment.getBaseUrl();
    }

    /**
     * Volatile so that a thread reading a non-null value without the lock sees a fully constructed
     * client under double-checked locking.
     */
    private static volatile LoginClient instance = null;

    /**
     * The context and environment are used only on the first call, or on the first call after
     * destroy; later calls return the existing client and ignore both arguments.
     */
    public static LoginClient getInstance(Context context, Environment environment) {
        if (instance == null) {
            synchronized(LoginClient.class) {
                if (instance == null) {
                    instance = new LoginClient(context, environment);
                }
            }
        }

        return instance;
    }

    /**
     * Shared by magicLogin, magicLoginWithUser and findUser: the given body is sent as JSON to the
     * signin-token endpoint, with the token's header form as authorization and the device
     * User-Agent as the only extra header.
     */
    private ApiRequest createSigninTokenRequest(AccessToken accessToken, String body) {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", this.deviceInfo.getUserAgent());
        return (new ApiRequest.Builder(Api.UM_SIGNIN_GETTOKEN)).requestBody(new RequestBody(RequestBodyType.JSON, body)).authorizationToken(accessToken.getHeaderAccessToken()).headers(headers).build();
    }

    /**
     * First step of every token-based call here. When validate() returns false no request is sent
     * and the callback is never invoked. A reply that yields a null token is turned into a FAILED
     * error, so callers only ever get a non-null token in onAccessToken.
     */
    private void fetchSignupToken(final ResponseCallback<AccessToken> callback) {
        if (this.validate()) {
            Map<String, String> params = new HashMap<>();
            params.put("client_id", tokenUtils.getSignupId());
            params.put("client_secret", tokenUtils.getSignupSecret());
            params.put("grant_type", GrantType.implicit.name());
            ApiRequest request = (new ApiRequest.Builder(Api.GET_SIGNUP_TOKEN)).params(params).build();
            this.executor.executeCustomObjectApi(this, request, new ResponseCallback() {
                public void onAccessToken(AccessToken accessToken) {
                    if (accessToken != null) {
                        LoginClient.this.sendResponse(callback, accessToken);
                    } else {
                        CitrusError error = new CitrusError("ERROR: Unable to fetch Sign up token.", CitrusResponse.Status.FAILED);
                        LoginClient.this.sendError(callback, error);
                    }

                }

                @Override
                public void error(CitrusError error) {
                    LoginClient.this.sendError(callback, error);
                }

                @Override
                public void success(Object response) {
                    // The raw response is cast to AccessToken, so this relies on
                    // executeCustomObjectApi delivering that type for the signup-token request.
                    this.onAccessToken((AccessToken)response);
                }
            });
        }

    }

    /**
     * Uses the caller's access token rather than a signup token. If building the JSON throws, the
     * exception is only printed and the callback receives neither result nor error.
     */
    public void updateMobile(AccessToken accessToken, String mobile, ResponseCallback<UpdateMobileResponse> callback) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mobile", mobile);
            RequestBody requestBody = new RequestBody(RequestBodyType.JSON, jsonObject.toString());
            ApiRequest apiRequest = (new ApiRequest.Builder(Api.UM_UPDATE_MOBILE)).authorizationToken(accessToken.getHeaderAccessToken()).requestBody(requestBody).build();
            this.executor.executeCustomObjectApi(this, apiRequest, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Two chained requests: a signup token, then a signin-token request whose body comes from the
     * account. The method lock covers only sending the first request, not the callbacks that
     * follow.
     */
    synchronized void magicLogin(final CitrusAccount citrusAccount, final ResponseCallback<MagicLoginResponse> callback) {
        if (this.validate()) {
            this.fetchSignupToken(new ResponseCallback() {
                public void onAccessToken(AccessToken accessToken) {
                    // The token was fetched with the signup credentials, but the request body
                    // carries the signin id and secret.
                    MagicLoginRequest magicLoginRequest = new MagicLoginRequest(LoginClient.this.mContext, LoginClient.this.tokenUtils.getSigninId(), LoginClient.this.tokenUtils.getSigninSecret(), citrusAccount);
                    ApiRequest apiRequest = createSigninTokenRequest(accessToken, magicLoginRequest.getJsonBody());
                    LoginClient.this.executor.executeCustomJsonApi(LoginClient.this, apiRequest, new ResponseCallback() {
                        public void onJsonResponse(JSONObject jsonObject) {
                            MagicLoginResponse magicLoginResponse = MagicLoginResponse.fromJSONObject(jsonObject);
                            // A reply that parsed as JSON can still be a failure; isSuccess
                            // decides whether the caller gets the response or the error parsed
                            // from it.
                            if (magicLoginResponse.isSuccess()) {
                                LoginClient.this.sendResponse(callback, magicLoginResponse);
                            } else {
                                LoginClient.this.sendError(callback, magicLoginResponse.getError());
                            }

                        }

                        @Override
                        public void error(CitrusError error) {
                            LoginClient.this.sendError(callback, error);
                        }

                        @Override
                        public void success(Object response) {
                            this.onJsonResponse((JSONObject)response);
                        }
                    });
                }

                @Override
                public void error(CitrusError error) {
                    LoginClient.this.sendError(callback, error);
                }

                @Override
                public void success(Object response) {
                    this.onAccessToken((AccessToken)response);
                }
            });
        }

    }

    /**
     * Same chain as magicLogin, but the body is built from the user found by findUser, the
     * password and its type, the OTP and the mobile number that was requested, so findUser has to
     * succeed first.
     */
    synchronized void magicLoginWithUser(final FindUserResponse findUserResponse, final String password, final PasswordType passwordType, final String otp, final ResponseCallback<MagicLoginResponse> callback) {
        if (this.validate()) {
            this.fetchSignupToken(new ResponseCallback() {
                public void onAccessToken(AccessToken accessToken) {
                    MagicLoginRequest magicLoginRequest = new MagicLoginRequest(LoginClient.this.mContext, LoginClient.this.tokenUtils.getSigninId(), LoginClient.this.tokenUtils.getSigninSecret(), findUserResponse.getCitrusUser(), password, passwordType, otp, findUserResponse.getRequestedMobile());
                    ApiRequest apiRequest = createSigninTokenRequest(accessToken, magicLoginRequest.getJsonBody());
                    LoginClient.this.executor.executeCustomJsonApi(LoginClient.this, apiRequest, new ResponseCallback() {
                        public void onJsonResponse(JSONObject jsonObject) {
                            MagicLoginResponse magicLoginResponse = MagicLoginResponse.fromJSONObject(jsonObject);
                            if (magicLoginResponse.isSuccess()) {
                                LoginClient.this.sendResponse(callback, magicLoginResponse);
                            } else {
                                LoginClient.this.sendError(callback, magicLoginResponse.getError());
                            }

                        }

                        @Override
                        public void error(CitrusError error) {
                            LoginClient.this.sendError(callback, error);
                        }

                        @Override
                        public void success(Object response) {
                            this.onJsonResponse((JSONObject)response);
                        }
                    });
                }

                @Override
                public void error(CitrusError error) {
                    LoginClient.this.sendError(callback, error);
                }

                @Override
                public void success(Object response) {
                    this.onAccessToken((AccessToken)response);
                }
            });
        }

    }

    /**
     * Unlike the other token-based calls, the identity goes as a request parameter, not a JSON
     * body.
     */
    void resendMobileVerificationCode(final String identity, final ResponseCallback<SendOTPResponse> callback) {
        if (this.validate()) {
            this.fetchSignupToken(new ResponseCallback() {
                public void onAccessToken(AccessToken accessToken) {
                    Map<String, String> params = new HashMap<>();
                    params.put("identity", identity);
                    ApiRequest apiRequest = (new ApiRequest.Builder(Api.UM_RESEND_MOBILE_VERIFICATION_CODE)).authorizationToken(accessToken.getHeaderAccessToken()).params(params).build();
                    // The caller's callback is handed straight to the executor, so the result type
                    // depends on what the executor produces for this endpoint.
                    LoginClient.this.executor.executeCustomObjectApi(LoginClient.this, apiRequest, callback);
                }

                @Override
                public void error(CitrusError error) {
                    // Reports the token failure directly instead of through sendError, and skips
                    // it when no callback was given.
                    if (callback != null) {
                        callback.error(error);
                    }

                }

                @Override
                public void success(Object response) {
                    this.onAccessToken((AccessToken)response);
                }
            });
        }

    }

    /**
     * Sends the email, mobile, access type and source with the signin credentials; the
     * FindUserResponse it yields is what magicLoginWithUser later needs.
     */
    void findUser(final String email, final String mobile, final AccessType accessType, final String source, final ResponseCallback<FindUserResponse> callback) {
        if (this.validate()) {
            this.fetchSignupToken(new ResponseCallback() {
                public void onAccessToken(AccessToken accessToken) {
                    FindUserRequest findUserRequest = new FindUserRequest(LoginClient.this.tokenUtils.getSigninId(), LoginClient.this.tokenUtils.getSigninSecret(), email, mobile, accessType, source);
                    ApiRequest apiRequest = createSigninTokenRequest(accessToken, findUserRequest.toJsonString());
                    LoginClient.this.executor.executeCustomJsonApi(LoginClient.this, apiRequest, new ResponseCallback() {
                        public void onJsonResponse(JSONObject jsonObject) {
                            FindUserResponse findUserResponse = FindUserResponse.fromJSONObject(jsonObject);
                            if (findUserResponse.isSuccess()) {
                                LoginClient.this.sendResponse(callback, findUserResponse);
                            } else {
                                LoginClient.this.sendError(callback, findUserResponse.getError());
                            }

                        }

                        @Override
                        public void error(CitrusError error) {
                            LoginClient.this.sendError(callback, error);
                        }

                        @Override
                        public void success(Object response) {
                            this.onJsonResponse((JSONObject)response);
                        }
                    });
                }

                @Override
                public void error(CitrusError error) {
                    LoginClient.this.sendError(callback, error);
                }

                @Override
                public void success(Object response) {
                    this.onAccessToken((AccessToken)response);
                }
            });
        }

    }

    /**
     * The only call here that sends no authorization token. Source is the signup id plus a fixed
     * suffix, so signup id "abc" gives "abc-ANDROID-SDK". isMobile picks "mobile" or "email" as
     * otpType. A JSON failure becomes a FAILED error on the callback.
     */
    void sendOneTimePassword(final String identity, boolean isMobile, final ResponseCallback<CitrusUMResponse> callback) {
        if (this.validate()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("source", this.tokenUtils.getSignupId() + "-ANDROID-SDK");
                if (isMobile) {
                    jsonObject.put("otpType", "mobile");
                } else {
                    jsonObject.put("otpType", "email");
                }
                jsonObject.put("identity", identity);
                // The JSONObject itself is passed here, not its string form as in the other
                // request bodies.
                RequestBody requestBody = new RequestBody(RequestBodyType.JSON, jsonObject);
                ApiRequest apiRequest = (new ApiRequest.Builder(Api.UM_SEND_ONE_TIME_PASSWORD)).requestBody(requestBody).build();
                this.executor.executeCustomObjectApi(this, apiRequest, callback);
            } catch (JSONException e) {
                CitrusError error = new CitrusError("Failed to Send OTP !", CitrusResponse.Status.FAILED);
                this.sendError(callback, error);
            }

        }

    }

    /**
     * Like updateMobile: it uses the caller's token, and a JSON failure is only printed with no
     * callback.
     */
    void verifyMobile(AccessToken accessToken, String verificationCode, ResponseCallback<VerifyMobileResponse> callback) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("verificationCode", verificationCode);
            RequestBody requestBody = new RequestBody(RequestBodyType.JSON, jsonObject.toString());
            ApiRequest apiRequest = (new ApiRequest.Builder(Api.UM_VERIFY_MOBILE)).authorizationToken(accessToken.getHeaderAccessToken()).requestBody(requestBody).build();
            this.executor.executeCustomObjectApi(this, apiRequest, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the shared instance makes the next getInstance build a fresh client with the
        // context and environment it is given.
        instance = null;
    }
}
