/*
 * Each constant carries the base URLs of one server set and the path segment used for dynamic
 * pricing. NONE passes null for every value, so each getter returns null on it. Several getters
 * share a field: dynamic pricing uses the gateway URL, and both BIN getters use one URL.
 */
package com.belretia.sdk;

/**
 * The payment service's servers. NONE names no server: it only marks that init2 has not run.
 */
public enum Environment {
    NONE(null, null, null, null, null),
    SANDBOX("https://sandboxadmin.belretia.example", "https://sandbox.belretia.example",
            "https://sandboxbin.belretia.example", "https://sandboxwallet.belretia.example", "sandbox"),
    PRODUCTION("https://admin.belretia.example", "https://pay.belretia.example",
            "https://bin.belretia.example", "https://wallet.belretia.example", "live");

    private final String baseUrl;
    private final String pgUrl;
    private final String binUrl;
    private final String walletUrl;
    private final String dynamicPricingPath;

    /**
     * The arguments come in this order: base, gateway, BIN, wallet, then the pricing path.
     */
    Environment(String baseUrl, String pgUrl, String binUrl, String walletUrl, String dynamicPricingPath) {
        this.baseUrl = baseUrl;
        this.pgUrl = pgUrl;
        this.binUrl = binUrl;
        this.walletUrl = walletUrl;
        this.dynamicPricingPath = dynamicPricingPath;
    }

    /** Sign-in, user management, payment options, wallet and subscriptions. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** The payment gateway. */
    public String getBaseCitrusUrl() {
        return pgUrl;
    }

    /**
     * This is the same value as getBaseCitrusUrl, so pricing calls go to the gateway host.
     */
    public String getDynamicPricingBaseUrl() {
        return pgUrl;
    }

    public String getDynamicPricingPath() {
        return dynamicPricingPath;
    }

    public String getBinServiceURL() {
        return binUrl;
    }

    /**
     * This is the same value as getBinServiceURL.
     */
    public String getAuthBinURL() {
        return binUrl;
    }

    public String getWalletPGBaseUrl() {
        return walletUrl;
    }
}
