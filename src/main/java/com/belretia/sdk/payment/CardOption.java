/*
 * Holds a card's details and finds its scheme from the leading digits, unless code in the package
 * has set the scheme field. The validation methods share one list of failure reasons and ask for a
 * CVV only when paying. toJSON writes either the stored token or the full card details.
 */
package com.belretia.sdk.payment;

import android.text.TextUtils;

import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * A payment card. A new card is checked before use: a known scheme, a number that passes the
 * Luhn check, an expiry not in the past and, to pay, a CVV of the scheme's length.
 */
public abstract class CardOption extends PaymentOption {

    public enum CardScheme {
        VISA("Visa", "4"), MASTER_CARD("Master Card", "5[1-5]|2[2-7]"), RUPAY("RuPay", "508|60|65|81|82"),
        MAESTRO("Maestro", "50|5[6-9]|6"), AMEX("Amex", "3[47]");

        private final String name;
        private final Pattern prefix;

        CardScheme(String name, String prefix) {
            this.name = name;
            this.prefix = Pattern.compile("^(" + prefix + ")");
        }

        public String getName() {
            return name;
        }

        /**
         * Schemes are tried in declaration order and the first match wins, so numbers starting
         * 508, 60 or 65 count as RuPay, not Maestro. An unknown prefix or a null number gives
         * null.
         */
        static CardScheme of(String number) {
            for (CardScheme scheme : values()) {
                if (number != null && scheme.prefix.matcher(number).find()) {
                    return scheme;
                }
            }
            return null;
        }
    }

    private final String cardHolderName;
    private final String cardNumber;
    private String cardCVV;
    private final Month month;
    private final Year year;
    CardScheme scheme;

    CardOption(String cardHolderName, String cardNumber, String cardCVV, Month month, Year year) {
        this.cardHolderName = cardHolderName;
        this.cardNumber = cardNumber;
        this.cardCVV = cardCVV;
        this.month = month;
        this.year = year;
    }

    /** "Debit Card" or "Credit Card". */
    public abstract String getCardType();

    /** The kind sent to the server, e.g. "debit". */
    abstract String getType();

    public String getCardNumber() {
        return cardNumber;
    }

    public CardScheme getCardScheme() {
        // A set scheme field takes precedence over detection by number.
        return scheme != null ? scheme : CardScheme.of(cardNumber);
    }

    public void setCardCVV(String cardCVV) {
        this.cardCVV = cardCVV;
    }

    public boolean validateCard() {
        return failureReasons(true).isEmpty();
    }

    public boolean validateForSaveCard() {
        return failureReasons(false).isEmpty();
    }

    public String getCardValidityFailureReasonsForSaveCard() {
        return failureReasons(false);
    }

    /**
     * Returns the reasons joined and trimmed, such as "Invalid card number. Invalid CVV." for two
     * failures, or an empty string when the card passes.
     */
    private String failureReasons(boolean needCvv) {
        StringBuilder reasons = new StringBuilder();
        CardScheme cardScheme = getCardScheme();
        if (cardScheme == null || !luhn(cardNumber)) {
            reasons.append("Invalid card number. ");
        }
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the +1: in March (index 2), month 3 of this year
        // passes and month 2 fails. A missing month or year also fails.
        if (month == null || year == null || year.value < now.get(Calendar.YEAR)
                || (year.value == now.get(Calendar.YEAR) && month.value < now.get(Calendar.MONTH) + 1)) {
            reasons.append("Invalid expiry date. ");
        }
        // Amex takes four digits; every other scheme, even an unknown one, takes three.
        int cvvLength = cardScheme == CardScheme.AMEX ? 4 : 3;
        if (needCvv && (cardCVV == null || !cardCVV.matches("\\d{" + cvvLength + "}"))) {
            reasons.append("Invalid CVV. ");
        }
        return reasons.toString().trim();
    }

    private static boolean luhn(String number) {
        // Only 12 to 19 plain digits are checked; spaces or dashes fail.
        if (number == null || !number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            // Every second digit from the right is doubled, and a doubled value above 9 loses 9 (7
            // becomes 5). For 4111111111111111 the sum is 30, a multiple of 10, so it passes.
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** A saved card is named by its token; a new one by all its details. */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", getType());
        if (!TextUtils.isEmpty(token)) {
            json.put("token", token);
        } else {
            json.put("owner", cardHolderName);
            json.put("number", cardNumber);
            CardScheme cardScheme = getCardScheme();
            json.put("scheme", cardScheme == null ? null : cardScheme.name());
            json.put("expiryDate", month + "/" + year);
        }
        // The CVV is sent in both cases, even when null.
        json.put("cvv", cardCVV);
        return json;
    }
}
