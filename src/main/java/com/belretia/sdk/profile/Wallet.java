package com.belretia.sdk.profile;

import com.belretia.sdk.classes.Amount;
import com.google.gson.Gson;

/**
 * The wallet gateway's answer to a charge or its cancellation.
 */
public class Wallet {

    private String transactionId;
    private String status;
    private Amount amount;

    public static Wallet fromJsonString(String json) {
        return new Gson().fromJson(json, Wallet.class);
    }
}
