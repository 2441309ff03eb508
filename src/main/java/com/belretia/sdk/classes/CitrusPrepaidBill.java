package com.belretia.sdk.classes;

/**
 * A bill for loading money into the wallet, to be paid through the payment gateway.
 */
public class CitrusPrepaidBill {

    private String merchantTransactionId;
    private Amount amount;
    private String signature;
    private String merchantAccessKey;
    private String returnUrl;

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }
}
