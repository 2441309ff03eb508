package com.belretia.sdk.login;

/**
 * A limited-scope token reads the user's data; a full-scope token also moves money.
 */
public enum TokenType {
    LIMITED_SCOPE_TOKEN, FULL_SCOPE_TOKEN
}
