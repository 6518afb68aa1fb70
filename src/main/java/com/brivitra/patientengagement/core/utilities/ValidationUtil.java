package com.brivitra.patientengagement.core.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to perform various validation checks
 */

public final class ValidationUtil {

    private ValidationUtil() {

    }

    /**
     * Check for a valid email address format
     *
     * @param email The email address you want to verify
     *
     * @return true if valid
     */
    public static boolean isValidEmail(String email) {
        // Null is rejected here, because the matcher call below would throw on it.
        if (email == null) {
            return false;
        }

        // The pattern must match the whole string: a local part, "@", a domain, then a final dot
        // and a 2 to 18 letter suffix. The non-ASCII characters listed are accepted in every part.
        String EMAIL_PATTERN = "^[A-Za-z0-9\\xC0-\\xFF\u0192\u0160\u0152\u017D\u0161\u0153\u017E\u0178._%+-]+@[A-Za-z0-9\\xC0-\\xFF\u0192\u0160\u0152\u017D\u0161\u0153\u017E\u0178.-]+\\.[A-Za-z\\xC0-\\xFF\u0192\u0160\u0152\u017D\u0161\u0153\u017E\u0178]{2,18}$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
