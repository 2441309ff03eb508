package com.belretia.sdk.classes;

/**
 * The user-management service's answer: a code and a message.
 */
public class CitrusUMResponse {

    private String responseCode;
    private String responseMessage;

    @Override
    public String toString() {
        return responseCode + " " + responseMessage;
    }
}
