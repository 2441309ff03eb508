/*
 * Stand-in for Google Analytics' e-commerce ProductAction (not served by any registry): keeps the
 * action and the transaction/checkout fields it is given for the hit builder.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {

    /**
     * Only four action names are defined here; the real ProductAction also has others, such as
     * ACTION_CLICK, ACTION_REMOVE and ACTION_REFUND.
     */
    public static final String ACTION_DETAIL = "detail";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_CHECKOUT = "checkout";
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public ProductAction(String action) {
        fields.put("&pa", action);
    }

    private ProductAction put(String key, Object value) {
        fields.put(key, String.valueOf(value));
        return this;
    }

    public ProductAction setCheckoutStep(int step) {
        return put("&cos", step);
    }

    public ProductAction setCheckoutOptions(String options) {
        return put("&col", options);
    }

    public ProductAction setTransactionId(String id) {
        return put("&ti", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return put("&ta", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return put("&tr", revenue);
    }

    public ProductAction setTransactionCouponCode(String couponCode) {
        return put("&tcc", couponCode);
    }

    public Map<String, String> fields() {
        return new LinkedHashMap<String, String>(fields);
    }
}
