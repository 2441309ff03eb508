package com.belretia.sdk.classes;

/**
 * A bill for loading money into the wallet, with the fields of a merchant's bill, to be paid
 * through the payment gateway.
 */
public class CitrusPrepaidBill {

    private String merchantTxnId;
    private Amount amount;
    private String requestSignature;
    private String merchantAccessKey;
    private String returnUrl;
    private String notifyUrl;
}
