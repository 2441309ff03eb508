package com.belretia.sdk.network;

import android.content.Context;
import android.text.TextUtils;

/**
 * The merchant's credentials, set by CitrusClient.init2. init2 hands over one merchant id and the
 * app id registered with it: the sign-up (merchant) and sign-in (user) token requests both name
 * the merchant with that pair. The vanity names the merchant's payment settings.
 */
public final class TokenUtils {

    private static TokenUtils instance;

    private String signupId;
    private String vanity;
    private String appId;

    private TokenUtils() {
    }

    public static synchronized TokenUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TokenUtils();
        }
        return instance;
    }

    public static synchronized void deleteInstance() {
        instance = null;
    }

    /** The merchant type and SDK version are not needed by any request. */
    public void init(String signupId, String signupType, String vanity, String appId, String version) {
        this.signupId = signupId;
        this.vanity = vanity;
        this.appId = appId;
    }

    /** True once init has given the merchant id, app id and vanity. */
    public boolean validate() {
        return !TextUtils.isEmpty(signupId) && !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(vanity);
    }

    public String getSignupId() {
        return signupId;
    }

    public String getSignupSecret() {
        return appId;
    }

    public String getSigninId() {
        return signupId;
    }

    public String getSigninSecret() {
        return appId;
    }

    public String getVanity() {
        return vanity;
    }

    public void setVanity(String vanity) {
        this.vanity = vanity;
    }

    /** Forgets the credentials; init must run again. */
    public void destroy() {
        init(null, null, null, null, null);
    }
}
