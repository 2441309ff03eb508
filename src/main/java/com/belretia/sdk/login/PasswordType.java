package com.belretia.sdk.login;

/**
 * What the user typed to log in: the password or the OTP sent to their mobile.
 */
public enum PasswordType {
    PASSWORD, MOTP
}
