package com.talrimex.india.model;

/**
 * One past recharge of a number (my account, transactions tab): its date, pack type, amount,
 * benefit (English and Hindi), plan and whether the plan can still be bought ("no" if not).
 */
public class TransactionDetails {
    private String date;
    private String type;
    private String amount;
    private String benefit;
    private String benefitHindi;
    private String planId;
    private String isActive;

    public TransactionDetails(String date, String type, String amount, String benefit, String benefitHindi, String planId, String isActive) {
        this.date = date;
        this.type = type;
        this.amount = amount;
        this.benefit = benefit;
        this.benefitHindi = benefitHindi;
        this.planId = planId;
        this.isActive = isActive;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getBenefit() {
        return benefit;
    }

    public String getBenefitHindi() {
        return benefitHindi;
    }

    public String getPlanId() {
        return planId;
    }

    public String getIsActive() {
        return isActive;
    }
}
