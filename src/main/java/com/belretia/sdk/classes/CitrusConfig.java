package com.belretia.sdk.classes;

/**
 * Colours for the SDK's screens; null keeps the activity's own.
 */
public final class CitrusConfig {

    private static final CitrusConfig instance = new CitrusConfig();

    private String colorPrimary;
    private String colorPrimaryDark;

    public static CitrusConfig getInstance() {
        return instance;
    }

    public String getColorPrimary() {
        return colorPrimary;
    }

    public String getColorPrimaryDark() {
        return colorPrimaryDark;
    }
}
