package com.belretia.sdk.login;

/**
 * What a login asks for: LIMITED finds the user only, FULL also proves who they are.
 */
public enum AccessType {
    LIMITED, FULL
}
