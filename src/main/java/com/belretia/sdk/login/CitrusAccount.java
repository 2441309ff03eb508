/*
 * Holds one signed-in user with their limited-scope and full-scope tokens and an optional device
 * token. The three-argument constructor leaves the device token null, and MagicAccountManager then
 * does not keep the account for device login. Only the limited-scope token can be changed after
 * construction.
 */
package com.belretia.sdk.login;

import com.belretia.sdk.CitrusUser;
import com.belretia.sdk.classes.AccessToken;
import com.belretia.sdk.login.magiclogin.DeviceToken;

/**
 * A signed-in user: their tokens and, after an interactive login, the device token that lets the
 * next login go through without a password.
 */
public class CitrusAccount {

    private CitrusUser user;
    private AccessToken limitedScopeToken;
    private AccessToken fullScopeToken;
    private DeviceToken deviceToken;

    public CitrusAccount(CitrusUser user, AccessToken limitedScopeToken, AccessToken fullScopeToken) {
        this(user, limitedScopeToken, fullScopeToken, null);
    }

    public CitrusAccount(CitrusUser user, AccessToken limitedScopeToken, AccessToken fullScopeToken,
                         DeviceToken deviceToken) {
        this.user = user;
        this.limitedScopeToken = limitedScopeToken;
        this.fullScopeToken = fullScopeToken;
        this.deviceToken = deviceToken;
    }

    public CitrusUser getUser() {
        return user;
    }

    public AccessToken getLimitedScopeToken() {
        return limitedScopeToken;
    }

    /**
     * Replaces only the limited-scope token; the user, full-scope token and device token keep
     * their values.
     */
    public void setLimitedScopeToken(AccessToken limitedScopeToken) {
        this.limitedScopeToken = limitedScopeToken;
    }

    public AccessToken getFullScopeToken() {
        return fullScopeToken;
    }

    public DeviceToken getDeviceToken() {
        return deviceToken;
    }
}
