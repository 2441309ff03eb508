package com.talrimex.india.model;

/**
 * One promo code of the home API's "getpromocodes" list (APIUtils.getPromoCodesList): the code, its
 * validity, its offer text in English and in Hindi, and the title of its page.
 */
public class PromoCode {
    public String code;
    public String validity;
    public String offerDetails;
    public String hindiDetails;
    public String pageTitle;
}
