/*
 * Holds the three codes and the message the server returns when an OTP is requested.
 */
package com.belretia.sdk.classes;

/**
 * The answer to a request for a one-time password.
 */
public class SendOTPResponse {

    private String responseCode;
    private String responseMessage;
    /**
     * This field is kept but is left out of toString.
     */
    private String otpResponseCode;

    public SendOTPResponse(String responseCode, String responseMessage, String otpResponseCode) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.otpResponseCode = otpResponseCode;
    }

    @Override
    public String toString() {
        return responseCode + " " + responseMessage;
    }
}
