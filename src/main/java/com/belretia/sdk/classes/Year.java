package com.belretia.sdk.classes;

/**
 * A card's expiry year, always with four digits.
 */
public final class Year {

    public final int value;

    private Year(int value) {
        this.value = value;
    }

    /** "2030" or "30" gives 2030; anything else gives null. */
    public static Year getYear(String year) {
        try {
            String text = year.trim();
            int value = Integer.parseInt(text);
            if (text.length() == 2) {
                return new Year(2000 + value);
            }
            return text.length() == 4 ? new Year(value) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
