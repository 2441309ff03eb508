package com.belretia.sdk.payment;

import com.belretia.sdk.CitrusUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payment to make: a bill, how to pay it and who pays. PGPayment pays a merchant's bill;
 * LoadMoney pays a bill that loads the user's wallet.
 */
public abstract class PaymentType {

    private final PaymentBill bill;
    private final PaymentOption option;
    private final CitrusUser user;

    PaymentType(PaymentBill bill, PaymentOption option, CitrusUser user) {
        this.bill = bill;
        this.option = option;
        this.user = user;
    }

    /** The payment request: the bill's fields, "userDetails" and "paymentToken". */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = bill.toJSONObject();
        JSONObject userDetails = new JSONObject();
        userDetails.put("email", user.getEmailId());
        userDetails.put("mobileNo", user.getMobileNo());
        json.put("userDetails", userDetails);
        json.put("paymentToken", option.toJSON());
        return json;
    }

    public static class PGPayment extends PaymentType {
        public PGPayment(PaymentBill bill, PaymentOption option, CitrusUser user) {
            super(bill, option, user);
        }
    }

    public static class LoadMoney extends PaymentType {
        public LoadMoney(PaymentBill bill, PaymentOption option, CitrusUser user) {
            super(bill, option, user);
        }
    }
}
