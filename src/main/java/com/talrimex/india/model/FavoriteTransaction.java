package com.talrimex.india.model;

import org.json.JSONObject;

/**
 * A recharge the customer made before, kept in FAV_TRANSACTIONS: the plan's amount and benefit,
 * and the number it was made for.
 */
public class FavoriteTransaction {
    private String planId;
    private String amount;
    private String benefit;
    private String benefitHindi;
    private String mobileNumber;

    /** Reads the plan fields from a plan's JSON (ProductPlan.getJsonString). */
    public void getDetailsFromObject(JSONObject plan) {
        planId = plan.optString("plan_id", "");
        amount = plan.optString("plan_amount", "");
        benefit = plan.optString("plan_benefit", "");
        benefitHindi = plan.optString("benefit_hindi", "");
    }

    public String getPlanId() {
        return planId;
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

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
