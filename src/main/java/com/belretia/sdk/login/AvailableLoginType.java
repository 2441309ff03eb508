package com.belretia.sdk.login;

/**
 * How a found user may log in, as the server decides: EOTP_OR_PASSWORD is for a user whose mobile
 * is not yet verified, who after the password confirms the mobile with a code.
 */
public enum AvailableLoginType {
    LOGIN_WITH_PASSWORD, LOGIN_WITH_MOTP, LOGIN_WITH_MOTP_OR_PASSWORD, LOGIN_WITH_EOTP_OR_PASSWORD
}
