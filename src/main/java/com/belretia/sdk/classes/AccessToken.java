package com.belretia.sdk.classes;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * An OAuth token as the token endpoint returns it. The time it was received is kept with it, so
 * hasExpired also holds for a token read back from storage.
 */
public class AccessToken {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("expires_in")
    private long expiresIn;
    private long issuedAt = System.currentTimeMillis();

    public static AccessToken fromJSON(String json) {
        return json == null ? null : new Gson().fromJson(json, AccessToken.class);
    }

    /** The Authorization header value, or null when the token holds none. */
    public String getHeaderAccessToken() {
        return accessToken == null ? null : "Bearer " + accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean hasExpired() {
        return System.currentTimeMillis() >= issuedAt + expiresIn * 1000;
    }
}
