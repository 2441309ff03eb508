package com.belretia.sdk;

/**
 * OAuth grant types sent as "grant_type" to the token endpoint.
 */
public enum GrantType {
    implicit, refresh_token, link_user
}
