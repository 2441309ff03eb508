/*
 * Builds debit cards from user input or from one saved-card JSON entry. Payment requests tag them
 * with the type "debit".
 */
package com.belretia.sdk.payment;

import com.belretia.sdk.classes.Month;
import com.belretia.sdk.classes.Year;

import org.json.JSONObject;

public class DebitCardOption extends CardOption {

    public DebitCardOption(String cardHolderName, String cardNumber, String cardCVV, Month month, Year year) {
        super(cardHolderName, cardNumber, cardCVV, month, year);
    }

    /** A saved card: the number comes masked, the scheme as the server recorded it. */
    static DebitCardOption fromJSONObject(JSONObject json) {
        // A missing expiryDate comes back as "", so indexOf gives -1 and both substring calls
        // below stay in range.
        String expiry = json.optString("expiryDate");
        // With no slash, Math.max makes the month text empty, and substring(slash + 1) hands the
        // whole string to Year.getYear.
        int slash = expiry.indexOf('/');
        // No CVV is read from the entry, so it is passed as null.
        DebitCardOption card = new DebitCardOption(json.optString("owner"), json.optString("number"), null,
                Month.getMonth(expiry.substring(0, Math.max(slash, 0))), Year.getYear(expiry.substring(slash + 1)));
        try {
            // valueOf throws for any name outside CardScheme, including the "" of a missing field.
            // The card is then kept with no scheme instead of failing.
            card.scheme = CardScheme.valueOf(json.optString("scheme"));
        } catch (IllegalArgumentException e) {
            card.scheme = null;
        }
        return card;
    }

    @Override
    public String getCardType() {
        return "Debit Card";
    }

    @Override
    String getType() {
        return "debit";
    }
}
