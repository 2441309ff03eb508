package com.belretia.sdk.classes;

/**
 * The answer to linking a mobile number: the user it belongs to, to whom an OTP was sent.
 */
public class LinkUserExtendedResponse {

    private String responseCode;
    private String responseMessage;
    private String linkUserUUID;
    private String linkUserMobile;

    public String getLinkUserUUID() {
        return linkUserUUID;
    }
}
