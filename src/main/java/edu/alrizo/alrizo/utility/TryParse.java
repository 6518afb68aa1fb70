package edu.alrizo.alrizo.utility;

/**
 * Whether text parses, checked before parsing it.
 */
public final class TryParse {

    private TryParse() {
    }

    /**
     * True where Float.parseFloat takes the text; false for null and for anything it rejects.
     */
    public static boolean stringToFloat(String value) {
        if (value == null) {
            return false;
        }
        try {
            Float.parseFloat(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
