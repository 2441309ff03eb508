/*
 * Stand-in for PayU's StoredCard (PayU's Android SDK, not served by any registry): a card the
 * user saved with PayU, known by its token. Parcelable, as callers read lists of them from
 * Intents.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class StoredCard implements Parcelable {

    private String cardToken, cardName, cardBrand, maskedCardNumber, nameOnCard, expiryMonth, expiryYear, cvv;
    private int enableOneClickPayment;

    public StoredCard() {
    }

    public StoredCard(String cardToken, String cardName, String cardBrand, String maskedCardNumber, String nameOnCard,
                      String expiryMonth, String expiryYear, int enableOneClickPayment) {
        this.cardToken = cardToken;
        this.cardName = cardName;
        this.cardBrand = cardBrand;
        this.maskedCardNumber = maskedCardNumber;
        this.nameOnCard = nameOnCard;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.enableOneClickPayment = enableOneClickPayment;
    }

    public String getCardToken() { return cardToken; }

    public String getCardName() { return cardName; }

    public String getCardBrand() { return cardBrand; }

    public String getMaskedCardNumber() { return maskedCardNumber; }

    public String getNameOnCard() { return nameOnCard; }

    public String getExpiryMonth() { return expiryMonth; }

    public String getExpiryYear() { return expiryYear; }

    public String getCvv() { return cvv; }

    public void setCvv(String cvv) { this.cvv = cvv; }

    public int getEnableOneClickPayment() { return enableOneClickPayment; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{cardToken, cardName, cardBrand, maskedCardNumber, nameOnCard, expiryMonth, expiryYear, cvv});
        dest.writeInt(enableOneClickPayment);
    }

    public static final Creator<StoredCard> CREATOR = new Creator<StoredCard>() {
        @Override
        public StoredCard createFromParcel(Parcel in) {
            String[] s = in.createStringArray();
            StoredCard card = new StoredCard();
            card.cardToken = s[0];
            card.cardName = s[1];
            card.cardBrand = s[2];
            card.maskedCardNumber = s[3];
            card.nameOnCard = s[4];
            card.expiryMonth = s[5];
            card.expiryYear = s[6];
            card.cvv = s[7];
            card.enableOneClickPayment = in.readInt();
            return card;
        }

        @Override
        public StoredCard[] newArray(int size) {
            return new StoredCard[size];
        }
    };
}
