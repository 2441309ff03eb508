package com.belretia.sdk.classes;

/**
 * A card's expiry month, 1 to 12.
 */
public final class Month {

    public final int value;

    private Month(int value) {
        this.value = value;
    }

    /** "5" or "05" gives May; anything else gives null. */
    public static Month getMonth(String month) {
        try {
            int value = Integer.parseInt(month.trim());
            return value >= 1 && value <= 12 ? new Month(value) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
