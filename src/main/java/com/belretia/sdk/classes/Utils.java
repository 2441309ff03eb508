package com.belretia.sdk.classes;

import android.net.Uri;

import com.belretia.sdk.dynamicPricing.DynamicPricingRequestType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Builds a bill URL: the amount (and for dynamic pricing the rule) go in as query parameters. A
 * parameter already present is kept, so formatting a formatted URL again changes nothing.
 */
public final class Utils {

    private Utils() {
    }

    /** "https://m.example/bill" with 100 and "#.00" gives "https://m.example/bill?amount=100.00". */
    public static String getUrlFormatted(String billUrl, Amount amount, String formatString) {
        String value = new DecimalFormat(formatString, DecimalFormatSymbols.getInstance(Locale.US))
                .format(amount.getValueAsDouble());
        return addParam(billUrl, "amount", value);
    }

    public static String getUrlFormatted(String billUrl, Amount amount, String formatString,
                                         DynamicPricingRequestType type) {
        return addParam(getUrlFormatted(billUrl, amount, formatString), "dpRuleName", type.getRuleName());
    }

    private static String addParam(String url, String name, String value) {
        if (value == null || url.matches(".*[?&]" + name + "=.*")) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + name + "=" + Uri.encode(value);
    }
}
