package com.belretia.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A way to pay: a card or a bank. A saved option carries the token the server gave it.
 */
public abstract class PaymentOption {

    String token;

    public String getToken() {
        return token;
    }

    /** The option as payment and save requests send it. */
    public abstract JSONObject toJSON() throws JSONException;

    /**
     * Reads one entry of a saved-options list; the token is kept only for a saved option. null for
     * a kind of option this SDK does not offer.
     */
    public static PaymentOption fromJSONObject(JSONObject json, boolean saved) {
        if (json == null) {
            return null;
        }
        String type = json.optString("type");
        PaymentOption option;
        if ("netbanking".equals(type)) {
            option = new NetbankingOption(json.optString("bank"), json.optString("code"));
        } else if ("debit".equals(type)) {
            option = DebitCardOption.fromJSONObject(json);
        } else {
            return null;
        }
        if (saved) {
            option.token = json.optString("token", null);
        }
        return option;
    }
}
