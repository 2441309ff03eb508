package com.belretia.sdk.response;

import com.belretia.sdk.classes.Amount;

/**
 * The answer to a payment or a withdrawal from the wallet: its id and the balance left.
 */
public class PaymentResponse {

    private String transactionId;
    private String message;
    private Amount balance;

    @Override
    public String toString() {
        return transactionId + " " + message;
    }
}
