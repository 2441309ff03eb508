package com.belretia.sdk;

/**
 * What the server keeps of a saved payment option.
 */
public class OptionDetails {

    private String type;
    private String owner;
    private String number;
    private String scheme;
    private String expiryDate;

    @Override
    public String toString() {
        return type + " " + scheme + " " + number + " " + owner + " " + expiryDate;
    }
}
