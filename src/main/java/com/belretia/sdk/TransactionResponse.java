package com.belretia.sdk;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * The payment gateway's answer to a payment.
 */
public class TransactionResponse {

    @SerializedName("TxStatus")
    private String status;
    @SerializedName("TxMsg")
    private String message;
    @SerializedName("TxId")
    private String transactionId;

    /** null for a body that is not a transaction answer. */
    public static TransactionResponse fromJSON(String json) {
        try {
            return new Gson().fromJson(json, TransactionResponse.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public boolean isSuccessful() {
        return "SUCCESS".equalsIgnoreCase(status);
    }

    public String getMessage() {
        return message;
    }
}
