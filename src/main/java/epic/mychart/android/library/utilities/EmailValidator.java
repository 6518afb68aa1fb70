/*
 * Checks an email address, deferring to the shared validator when the newer validation feature is
 * available and otherwise matching a local pattern.
 */
package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.core.utilities.ValidationUtil;

import epic.mychart.android.library.general.ProxyUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validates an email address.
 */
public final class EmailValidator {

    //Prevent this utility class from being instantiated
    private EmailValidator(){
    }

    public static boolean isValidEmail(String email) {
        if (ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.NEW_EMAIL_VALIDATE_API)) {
            return ValidationUtil.isValidEmail(email);
        }

        Pattern emailPattern = Pattern.compile("[A-Z0-9a-z!#$\\%&'*+-/=?^_`\\{|\\}~.]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
        Matcher patternMatcher = emailPattern.matcher(email);
        // matches() requires the whole string to fit the pattern.
        return patternMatcher.matches();
    }
}
