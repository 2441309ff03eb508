/*
 * Parses the merchant's accepted payment methods from one JSON object into two EnumSets of card
 * schemes and a list of netbanking banks. fromJSON fills them once, and the getters hand out the
 * live collections.
 */
package com.belretia.sdk.payment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

/**
 * What the merchant accepts: card schemes and banks.
 */
public class MerchantPaymentOption {

    /**
     * EnumSet holds each scheme once, in enum order, so a scheme the server lists twice appears
     * once.
     */
    private final Set<CardOption.CardScheme> creditCardSchemeSet = EnumSet.noneOf(CardOption.CardScheme.class);
    private final Set<CardOption.CardScheme> debitCardSchemeSet = EnumSet.noneOf(CardOption.CardScheme.class);
    private final ArrayList<NetbankingOption> netbankingOptionList = new ArrayList<NetbankingOption>();

    /** Reads {"creditCard":[...],"debitCard":["VISA",...],"netBanking":[{"bankName","issuerCode"},...]}; null for null. */
    public static MerchantPaymentOption fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        MerchantPaymentOption option = new MerchantPaymentOption();
        // A missing or non-array key gives a null array, which readSchemes treats as empty, so the
        // set stays empty.
        readSchemes(json.optJSONArray("creditCard"), option.creditCardSchemeSet);
        readSchemes(json.optJSONArray("debitCard"), option.debitCardSchemeSet);
        JSONArray banks = json.optJSONArray("netBanking");
        // The null check in the loop condition makes a missing "netBanking" key yield an empty
        // list.
        for (int i = 0; banks != null && i < banks.length(); i++) {
            JSONObject bank = banks.optJSONObject(i);
            option.netbankingOptionList.add(new NetbankingOption(bank.optString("bankName"), bank.optString("issuerCode")));
        }
        return option;
    }

    private static void readSchemes(JSONArray schemes, Set<CardOption.CardScheme> set) {
        for (int i = 0; schemes != null && i < schemes.length(); i++) {
            try {
                // optString(i) gives "" for an entry that is not there, and valueOf rejects it, so
                // it is skipped like an unknown name.
                set.add(CardOption.CardScheme.valueOf(schemes.optString(i)));
            } catch (IllegalArgumentException e) {
                // a scheme this SDK does not know is left out
            }
        }
    }

    /**
     * Returns the field itself, so a caller's change alters this option's set.
     */
    public Set<CardOption.CardScheme> getCreditCardSchemeSet() {
        return creditCardSchemeSet;
    }

    public Set<CardOption.CardScheme> getDebitCardSchemeSet() {
        return debitCardSchemeSet;
    }

    public ArrayList<NetbankingOption> getNetbankingOptionList() {
        return netbankingOptionList;
    }
}
