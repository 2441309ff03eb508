package com.belretia.sdk.classes;

/**
 * A sum of money, in rupees unless the server says otherwise.
 */
public class Amount {

    private String value;
    private String currency = "INR";

    public Amount(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    /** 0 for a value that is not a number. */
    public double getValueAsDouble() {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
