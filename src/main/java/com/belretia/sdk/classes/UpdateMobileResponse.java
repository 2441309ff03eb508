package com.belretia.sdk.classes;

/**
 * The answer to a change of mobile number; code 1 means a verification code was sent to it.
 */
public class UpdateMobileResponse {

    private int responseCode;
    private String responseMessage;

    public int getResponseCode() {
        return responseCode;
    }
}
