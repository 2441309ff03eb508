/*
 * Stand-in for PayU's PaymentDetails (PayU's Android SDK, not served by any registry): one bank
 * offered for net banking or debit cards, by name and PayU bank code. Parcelable, as callers read
 * lists of them from Intents.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentDetails implements Parcelable {

    private String bankName, bankCode;

    public PaymentDetails() {
    }

    public PaymentDetails(String bankName, String bankCode) {
        this.bankName = bankName;
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankName);
        dest.writeString(bankCode);
    }

    public static final Creator<PaymentDetails> CREATOR = new Creator<PaymentDetails>() {
        @Override
        public PaymentDetails createFromParcel(Parcel in) {
            PaymentDetails details = new PaymentDetails();
            details.bankName = in.readString();
            details.bankCode = in.readString();
            return details;
        }

        @Override
        public PaymentDetails[] newArray(int size) {
            return new PaymentDetails[size];
        }
    };
}
