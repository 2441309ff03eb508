/*
 * Stand-in for PayU's PayuUtils (PayU's Android SDK, not served by any registry): the card checks
 * the payment screens make before paying.
 */
package com.payu.india.Payu;

import java.util.Calendar;

public class PayuUtils {

    /** 12 to 19 digits passing the Luhn check. */
    public boolean validateCardNumber(String cardNumber) {
        if (cardNumber == null || !cardNumber.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int digit = cardNumber.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /** A month 1..12 of a four-digit year, not before the current month. */
    public boolean validateExpiry(int month, int year) {
        if (month < 1 || month > 12 || year < 1000 || year > 9999) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1);
    }

    /** Four digits for American Express cards (34, 37), three for the others. */
    public boolean validateCvv(String cardNumber, String cvv) {
        if (cvv == null) {
            return false;
        }
        boolean amex = cardNumber != null && (cardNumber.startsWith("34") || cardNumber.startsWith("37"));
        return cvv.matches(amex ? "\\d{4}" : "\\d{3}");
    }
}
