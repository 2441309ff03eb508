package com.talrimex.india.model;

/**
 * One value added service active on a number (my account, VAS tab). option_value names it when
 * it is deactivated.
 */
public class Vas {
    private String product;
    private String rate;
    private String renewal_date;
    private String option_value;

    public Vas(String product, String rate, String renewal_date, String option_value) {
        this.product = product;
        this.rate = rate;
        this.renewal_date = renewal_date;
        this.option_value = option_value;
    }

    public String getProduct() {
        return product;
    }

    public String getRate() {
        return rate;
    }

    public String getRenewal_date() {
        return renewal_date;
    }

    public String getOption_value() {
        return option_value;
    }
}
