package com.belretia.sdk.login.magiclogin;

/**
 * What the server gave this device at an interactive login, to log the same user in again.
 */
public class DeviceToken {

    private String deviceIdentifier;
    private String accessToken;

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
