package com.belretia.sdk;

/**
 * How a user signs in; the name is sent as the token request's grant type.
 */
public enum LoginType {
    password, onetimepass
}
