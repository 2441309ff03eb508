/*
 * Holds the amount and the bank account details of a wallet withdrawal, and validate checks that
 * each one is present.
 */
package com.belretia.sdk.classes;

import android.text.TextUtils;

/**
 * A withdrawal from the wallet to a bank account.
 */
public class CashoutInfo {

    private Amount amount;
    private String accountNo;
    private String accountHolderName;
    private String ifscCode;

    public CashoutInfo(Amount amount, String accountNo, String accountHolderName, String ifscCode) {
        this.amount = amount;
        this.accountNo = accountNo;
        this.accountHolderName = accountHolderName;
        this.ifscCode = ifscCode;
    }

    public Amount getAmount() {
        return amount;
    }

    /**
     * TextUtils.isEmpty rejects both null and "". The amount is checked only for null, so a zero
     * or non-numeric value passes.
     */
    public boolean validate() {
        return amount != null && !TextUtils.isEmpty(accountNo) && !TextUtils.isEmpty(accountHolderName)
                && !TextUtils.isEmpty(ifscCode);
    }
}
