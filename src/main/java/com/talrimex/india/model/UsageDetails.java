package com.talrimex.india.model;

/**
 * One usage record of a number (my account, usage tab): its date, type, duration and amount.
 */
public class UsageDetails {
    private String date;
    private String type;
    private String duration;
    private String amount;

    public UsageDetails(String date, String type, String duration, String amount) {
        this.date = date;
        this.type = type;
        this.duration = duration;
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getDuration() {
        return duration;
    }

    public String getAmount() {
        return amount;
    }
}
