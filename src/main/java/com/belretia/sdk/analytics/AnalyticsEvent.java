package com.belretia.sdk.analytics;

/**
 * A login event: what happened, to whom, and the SDK and app it happened in.
 */
public class AnalyticsEvent {

    private final String name;
    private final String userId;
    private final String source;

    public AnalyticsEvent(String name, String userId, String source) {
        this.name = name;
        this.userId = userId;
        this.source = source;
    }

    @Override
    public String toString() {
        return name + " " + userId + " " + source;
    }
}
