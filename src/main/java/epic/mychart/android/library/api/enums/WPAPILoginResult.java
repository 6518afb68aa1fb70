package epic.mychart.android.library.api.enums;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode;

import epic.mychart.android.library.prelogin.WebServer;

import java.util.Arrays;

/**
 * This enum is a public API version of {@link LoginResultCode}.
 */
public enum WPAPILoginResult {
    /**
     * Indicates an unknown failure occurred.
     */
    UNKNOWN(LoginResultCode.UNKNOWN),

    /**
     * Indicates a successful attempt.
     */
    SUCCESS(LoginResultCode.SUCCESS),

    /**
     * Indicates that the test SDK has expired.
     */
    EXPIRED_TEST_LIBRARY(LoginResultCode.EXPIRED_TEST_LIBRARY),

    /**
     * Indicates that a problem was encountered with the web service.
     */
    WEBSERVICE_ERROR(LoginResultCode.WEBSERVICE_ERROR),

    /**
     * Indicates that some generic error occurred.
     */
    GENERIC_ERROR(LoginResultCode.GENERIC_ERROR),

    /**
     * Indicates that the maximum number of attempts for a non-password change related error.
     */
    MAX_ATTEMPTS_EXCEEDED(LoginResultCode.MAX_ATTEMPTS_EXCEEDED),

    /**
     * Indicates that the maximum number of attempts for a password change related error.
     */
    MAX_PASSWORD_RESET_TRIES_REACHED(LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED),

    /**
     * Indicates that username and password cannot be changed in a read-only server.
     */
    READ_ONLY_SERVER(LoginResultCode.READ_ONLY_SERVER),

    /**
     * Indicates that the user's password is expired.
     */
    PASSWORD_EXPIRED(LoginResultCode.PASSWORD_EXPIRED),

    /**
     * Indicates that the user could not authenticate through the Terms and Conditions step.
     */
    TERMS_AND_CONDITION_FAILED(LoginResultCode.TERMS_AND_CONDITION_FAILED),

    /**
     * Indicates that the user could not authenticate through the Two-Factor authentication step.
     */
    TWO_FACTOR_FAILED(LoginResultCode.TWO_FACTOR_FAILED),

    /**
     * Indicates that the user could not authenticate through the password being
     * renewed/changed/expired step.
     */
    PASSWORD_EXPIRED_FAILED(LoginResultCode.PASSWORD_EXPIRED_FAILED),

    /**
     * Indicates that the user could not authenticate through the username and password step.
     */
    USERNAME_PASSWORD_FAILED(LoginResultCode.USERNAME_PASSWORD_FAILED),

    /**
     * Indicates that the user's MyChart account is inactive.
     */
    LOGIN_INACTIVE(LoginResultCode.LOGIN_INACTIVE),

    /**
     * Indicates that the user's MyChart account has been deleted.
     */
    LOGIN_DELETED(LoginResultCode.LOGIN_DELETED),

    /**
     * Indicates that the user's MyChart account has expired.
     */
    LOGIN_EXPIRED(LoginResultCode.LOGIN_EXPIRED),

    /**
     * Indicates that the error was in query execution, lookups, or connection with the server.
     */
    LOGIN_SERVER_ERROR(LoginResultCode.LOGIN_SERVER_ERROR),

    /**
     * Indicates that the web server queried with this account is proxy-only.
     */
    PROXY_ONLY(LoginResultCode.PROXY_ONLY),

    /**
     * Indicates that the current app version is too low to handle the MyChart version.
     */
    APP_VERSION_TOO_LOW(LoginResultCode.APP_VERSION_TOO_LOW),

    /**
     * Indicates that the secondary auth token no longer exists on the server.
     */
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN(LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN),

    /**
     * Indicates that the secondary auth token has changed.
     */
    SECONDARY_LOGIN_PASSWORD_CHANGED(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED),

    /**
     * Indicates that the user typed their password incorrectly too many times and their account is
     * locked out, but is not so many that the account should be permanently locked (i.e. web server
     * recommends user attempt password reset).
     */
    MAX_PASSWORD_EXCEEDED_CAN_RESET(LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET),

    /**
     * Indicates that the user typed their password incorrectly too many times and their account is
     * locked out, and is so many that the account should be permanently locked (i.e. web server
     * recommends user attempt go to enrollment center).
     */
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET),

    /**
     * Indicates that the network is not available.
     */
    NETWORK_NOT_AVAILABLE(LoginResultCode.NETWORK_NOT_AVAILABLE),

    /**
     * Indicates that the user canceled logging in.
     */
    USER_CANCELED(LoginResultCode.USER_CANCELED),

    /**
     * Indicates that the user must enter their password.
     */
    MUST_USE_PASSWORD(LoginResultCode.MUST_USE_PASSWORD),

    /**
     * Indicates that a secondary login was attempted, but the user entered an incorrect passcode.
     */
    SECONDARY_LOGIN_INCORRECT_PASSCODE(LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE),

    /**
     * Indicates that passcode login was disabled after the user entered an incorrect passcode.
     */
    SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED(LoginResultCode.SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED),

    /**
     * Indicates that biometric login was disabled after an incorrect biometric attempt.
     */
    SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED(LoginResultCode.SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED),

    /**
     * Indicates that the device biometrics changed, and the saved login must be cleared.
     */
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED),

    /**
     * Indicates that the device experienced biometric failure, and the saved login must be cleared.
     */
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT(LoginResultCode.SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT),

    /**
     * Indicates that secondary logins have been disabled for this server.
     */
    SECONDARY_LOGIN_METHOD_DISABLED(LoginResultCode.SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION),

    /**
     * Indicates that the Terms and Conditions acceptance screen failed to load due to unexpected
     * responses from the server.
     */
    TERMS_AND_CONDITION_LOAD_FAILED(LoginResultCode.TERMS_AND_CONDITION_LOAD_FAILED),

    /**
     * Indicates that the Terms and Conditions weren't agreed to by the user.
     */
    TERMS_AND_CONDITION_DECLINED(LoginResultCode.TERMS_AND_CONDITION_DECLINED);

    /**
     * The wrapped internal code; every public result carries exactly one, and getLoginResult
     * searches on it, so two constants sharing a code would make the later one unreachable from
     * that lookup.
     */
    private final LoginResultCode resultCode;

    /**
     * Returns an error string corresponding to this login result which is based on the server and
     * login error strings.
     * @param context An instance of the app's context.
     * @return Nullable String that describes the error.
     * */
    @Deprecated(since = "10.6")
    @Nullable
    public String getErrorMessage(@NonNull Context context) {
        // Passing null keeps the older single-argument behaviour, with no resolution intent
        // attached to the message.
        return getErrorMessage(context, null);
    }

    /**
     * Returns an error string corresponding to this login result which is based on the server and
     * login error strings.
     * @param context An instance of the app's context.
     * @param resolutionIntent An optional intent passed along when building the message.
     * @return Nullable String that describes the error.
     * */
    @Nullable
    public String getErrorMessage(@NonNull Context context, @Nullable Intent resolutionIntent) {
        // The message text depends on the branded server's self-submitted organization, so the
        // same result can read differently per server; that lookup runs on every call rather than
        // being cached.
        return resultCode.getErrorMessage(context, getSelfSubmittedOrg(context), resolutionIntent);
    }

    /**
     * Each constant is bound to its code once at enum initialization, and the field is final so
     * the mapping cannot change afterwards.
     */
    WPAPILoginResult(@NonNull LoginResultCode resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Gets the {@link WPAPILoginResult} associated with a {@link LoginResultCode}. Returns
     * UNKNOWN if no value maps to the given code.
     * @param result The {@link LoginResultCode}.
     * @return The {@link WPAPILoginResult}.
     */
    @NonNull
    public static WPAPILoginResult getLoginResult(@NonNull LoginResultCode result) {
        // Linear scan over all constants by reference equality on the code; codes with no public
        // counterpart fall back to UNKNOWN instead of null, so callers never need a null check.
        // The first match in declaration order wins if codes repeat.
        return Arrays.stream(WPAPILoginResult.values()).filter(x -> x.resultCode == result).findFirst().orElse(UNKNOWN);
    }

    /**
     * Resolves the organization from the branded server for the current context; the result may
     * differ if the branding changes between calls.
     */
    private static OrganizationLogin getSelfSubmittedOrg(Context context) {
        // Reads the branded server from the context each time, so no server state is held by the
        // enum itself.
        WebServer server = WebServer.getBrandedServer(context);
        return OrganizationLogin.getSelfSubmittedInstance(server);
    }
}
