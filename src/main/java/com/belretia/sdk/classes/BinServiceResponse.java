package com.belretia.sdk.classes;

import com.google.gson.Gson;

/**
 * What the BIN service knows of a card from its first six digits.
 */
public class BinServiceResponse {

    private String cardType;
    private String cardScheme;
    private String issuingBank;
    private String country;

    public static BinServiceResponse fromJSON(String json) {
        return new Gson().fromJson(json, BinServiceResponse.class);
    }

    @Override
    public String toString() {
        return cardScheme + " " + cardType + " card of " + issuingBank + ", " + country;
    }
}
