package epic.mychart.android.library.utilities;

import androidx.annotation.Nullable;

/**
 * Checks of payment card numbers as the user types them.
 */
public final class CardNumberUtil {

    private static final int MIN_LENGTH = 12;
    private static final int MAX_LENGTH = 19;

    private CardNumberUtil() {
    }

    /**
     * Whether the number (digits, spaces and dashes allowed) has a card number's length and passes
     * the Luhn check digit.
     */
    public static boolean isValidCardNumber(@Nullable String cardNumber) {
        if (cardNumber == null) {
            return false;
        }
        String digits = cardNumber.replaceAll("[\\s-]", "");
        if (digits.length() < MIN_LENGTH || digits.length() > MAX_LENGTH || !digits.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        boolean doubleDigit = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubleDigit) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleDigit = !doubleDigit;
        }
        return sum % 10 == 0;
    }
}
