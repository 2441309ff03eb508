/*
 * Stand-in for PayU's PaymentParams (PayU's Android SDK, not served by any registry): the fields
 * of one payment, each kept under the name it is posted with, for PaymentPostParams. Parcelable,
 * as callers pass it in Intents. The setters for key, txnid, amount, productinfo, firstname,
 * email, surl and furl are for the code that starts a payment; the others are the ones the
 * payment screens call.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentParams implements Parcelable {

    private final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

    public PaymentParams() {
    }

    private void put(String name, Object value) {
        if (value == null) {
            fields.remove(name);
        } else {
            fields.put(name, String.valueOf(value));
        }
    }

    /** the fields set so far, by posted name */
    public Map<String, String> getFields() {
        return new LinkedHashMap<String, String>(fields);
    }

    public void setKey(String key) { put("key", key); }

    public void setTxnId(String txnId) { put("txnid", txnId); }

    public void setAmount(String amount) { put("amount", amount); }

    public void setProductInfo(String productInfo) { put("productinfo", productInfo); }

    public void setFirstName(String firstName) { put("firstname", firstName); }

    public void setEmail(String email) { put("email", email); }

    public void setSurl(String surl) { put("surl", surl); }

    public void setFurl(String furl) { put("furl", furl); }

    public void setHash(String hash) { put("hash", hash); }

    public void setPg(String pg) { put("pg", pg); }

    public void setBankCode(String bankCode) { put("bankcode", bankCode); }

    public void setCardNumber(String cardNumber) { put("ccnum", cardNumber); }

    public void setNameOnCard(String nameOnCard) { put("ccname", nameOnCard); }

    public void setExpiryMonth(String month) { put("ccexpmon", month); }

    public void setExpiryYear(String year) { put("ccexpyr", year); }

    public void setCvv(String cvv) { put("ccvv", cvv); }

    public void setCardName(String cardName) { put("card_name", cardName); }

    public void setCardToken(String cardToken) { put("store_card_token", cardToken); }

    public void setCardCvvMerchant(String merchantCvvToken) { put("card_merchant_param", merchantCvvToken); }

    public void setStoreCard(int storeCard) { put("store_card", storeCard); }

    public void setEnableOneClickPayment(int enable) { put("one_click_checkout", enable); }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fields.size());
        for (Map.Entry<String, String> field : fields.entrySet()) {
            dest.writeString(field.getKey());
            dest.writeString(field.getValue());
        }
    }

    public static final Creator<PaymentParams> CREATOR = new Creator<PaymentParams>() {
        @Override
        public PaymentParams createFromParcel(Parcel in) {
            PaymentParams params = new PaymentParams();
            for (int n = in.readInt(); n > 0; n--) {
                params.fields.put(in.readString(), in.readString());
            }
            return params;
        }

        @Override
        public PaymentParams[] newArray(int size) {
            return new PaymentParams[size];
        }
    };
}
