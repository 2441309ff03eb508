package com.talrimex.india.model;

/**
 * Mutable holder of one carousel slide: a banner name and its Hindi counterpart, an action, offer
 * text and a recharge count, all plain strings with no validation. It carries the same five values
 * as Banner but has no JSON conversion of its own.
 */
public class Carousel {
    private String bannerName;
    private String hindiBanner;
    private String action;
    private String offerText;
    private String rechargeCount;

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getHindiBanner() {
        return hindiBanner;
    }

    public void setHindiBanner(String hindiBanner) {
        this.hindiBanner = hindiBanner;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getOfferText() {
        return offerText;
    }

    public void setOfferText(String offerText) {
        this.offerText = offerText;
    }

    public String getRechargeCount() {
        return rechargeCount;
    }

    public void setRechargeCount(String rechargeCount) {
        this.rechargeCount = rechargeCount;
    }
}
