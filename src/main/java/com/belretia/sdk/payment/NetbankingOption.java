/*
 * Holds a bank's name and issuer code. toJSON writes them, plus the token when one is set, as the
 * netbanking entry of a request.
 */
package com.belretia.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment through a bank's own site; the bank is named by its issuer code (CID).
 */
public class NetbankingOption extends PaymentOption {

    private final String bankName;
    private final String bankCID;

    public NetbankingOption(String bankName, String bankCID) {
        this.bankName = bankName;
        this.bankCID = bankCID;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCID() {
        return bankCID;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The keys "type", "bank" and "code" are the ones PaymentOption.fromJSONObject reads back,
        // so a saved option round-trips.
        json.put("type", "netbanking");
        json.put("bank", bankName);
        json.put("code", bankCID);
        // Only saved options get a token, so a new option sends just the bank.
        if (token != null) {
            json.put("token", token);
        }
        return json;
    }
}
