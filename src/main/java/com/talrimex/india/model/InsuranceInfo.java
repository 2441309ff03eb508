/*
 * Serializable snapshot of a customer's insurance state: insured and opt-in flags, recharges
 * pending and done, cover amount, average recharge value and a nominee. Every value except the
 * nominee is a string, so callers compare or parse the text themselves.
 */
package com.talrimex.india.model;

import java.io.Serializable;

public class InsuranceInfo  implements Serializable {

    private String isInsured;
    private String optInStatus;
    private String rechargePending;
    private String rechargeDone;
    private String insuranceCover;
    private String averageRechargeValue;
    /**
     * Java serialization writes the nominee along with the other fields, so InsuranceNominee must
     * itself be serializable. Otherwise writing an instance with a non-null nominee fails with
     * NotSerializableException.
     */
    private InsuranceNominee nominee;

    public String getIsInsured() {
        return isInsured;
    }

    public void setIsInsured(String isInsured) {
        this.isInsured = isInsured;
    }

    public String getOptInStatus() {
        return optInStatus;
    }

    public void setOptInStatus(String optInStatus) {
        this.optInStatus = optInStatus;
    }

    public String getAverageRechargeValue() {
        return averageRechargeValue;
    }

    public void setAverageRechargeValue(String averageRechargeValue) {
        this.averageRechargeValue = averageRechargeValue;
    }

    public String getRechargePending() {
        return rechargePending;
    }

    public void setRechargePending(String rechargePending) {
        this.rechargePending = rechargePending;
    }

    public String getInsuranceCover() {
        return insuranceCover;
    }

    public void setInsuranceCover(String insuranceCover) {
        this.insuranceCover = insuranceCover;
    }

    public InsuranceNominee getNominee() {
        return nominee;
    }

    public void setNominee(InsuranceNominee nominee) {
        this.nominee = nominee;
    }

    public String getRechargeDone() {
        return rechargeDone;
    }

    public void setRechargeDone(String rechargeDone) {
        this.rechargeDone = rechargeDone;
    }
}
