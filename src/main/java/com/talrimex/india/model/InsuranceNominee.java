package com.talrimex.india.model;

import java.io.Serializable;

/**
 * The nominee of the customer's life insurance: name, mobile number and relation. Serializable, as
 * it travels inside InsuranceInfo and as the "InsuranceNominee" extra.
 */
public class InsuranceNominee implements Serializable {

    private String name;
    private String mobile;
    private String relation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
