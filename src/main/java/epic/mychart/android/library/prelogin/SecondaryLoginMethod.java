/*
 * Maps secondary login methods to fixed integer codes and back, with UNKNOWN as the fallback.
 */
package epic.mychart.android.library.prelogin;

/**
 * Enum containing types of Secondary Login Methods, each with an integer value.
 */

public enum SecondaryLoginMethod {
    UNKNOWN(0),
    PASSCODE(1),
    BIOMETRIC(2);

    private int _value;

    SecondaryLoginMethod(int value) {
        _value = value;
    }

    /**
     * Scans every constant in turn, so an unmatched code such as 7 returns UNKNOWN and never null
     * or an exception.
     */
    public static SecondaryLoginMethod toSecondaryLoginMethod(int value) {
        for (SecondaryLoginMethod method : SecondaryLoginMethod.values()) {
            if (method.getIntValue() == value) {
                return method;
            }
        }

        return UNKNOWN;
    }

    public int getIntValue() {
        return _value;
    }
}
