package com.belretia.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bill signed by the merchant's server: transaction id, amount, signature, access key, return
 * and notify URLs and custom parameters.
 */
public class PaymentBill {

    private final JSONObject json;

    private PaymentBill(JSONObject json) {
        this.json = json;
    }

    /** null when the text is not a bill with a transaction id and an amount. */
    public static PaymentBill fromJSON(String bill) {
        try {
            JSONObject json = new JSONObject(bill);
            if (!json.has("merchantTxnId") || json.optJSONObject("amount") == null) {
                return null;
            }
            return new PaymentBill(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** A copy of the bill's fields. */
    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject(json.toString());
    }
}
