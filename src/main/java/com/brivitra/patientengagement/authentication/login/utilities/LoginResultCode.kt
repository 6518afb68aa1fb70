/*
 * Maps each login outcome to a numeric code and builds the localized error text for it. Each entry
 * carries an integer value plus an optional string resource or an optional provider lambda for its
 * message and title. `fromInt` and `getCodeForStatus` turn raw integers or `LoginStatus` values
 * into entries. `getErrorMessage` and `getErrorTitle` then resolve the text from the `Context`
 * resources, the `OrganizationLogin` being shown and an optional `Intent` carrying extra data.
 * Several providers fall back to `GENERIC_ERROR`'s message, so that entry's text is the shared
 * default.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.content.Intent
import androidx.annotation.StringRes
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.core.component.util.applicationApi

/**
 * Result codes of a login attempt, each with the error title and message shown for it.
 */
enum class LoginResultCode constructor(
    val value: Int,
    @StringRes private val errorTitleKey: Int? = null,
    @StringRes private val errorMessageKey: Int? = null,
    private val errorMessageProvider: IErrorStringProvider? = null,
    private val errorTitleProvider: IErrorStringProvider? = null
) {
    /**
     * `fromInt` falls back to this entry for any unmatched integer. It sets no key or provider, so
     * both `getErrorMessage` and `getErrorTitle` return null for it.
     */
    UNKNOWN(-1),
    SUCCESS(1),
    EXPIRED_TEST_LIBRARY(2, errorMessageKey = R.string.wp_login_failed_test_library_expired),
    /**
     * This provider reads `GENERIC_ERROR` although that entry is declared further down. It works
     * because the lambda body runs only when `getErrorMessage` is called, after every entry
     * exists. The `!!` holds because `GENERIC_ERROR` always has a message key.
     */
    WEBSERVICE_ERROR (
        3,
        errorMessageProvider = { context, login, intent ->
            GENERIC_ERROR.getErrorMessage(context, login, intent)!!
        }
    ),
    GENERIC_ERROR(4, errorMessageKey = R.string.wp_login_failed_general),
    MAX_ATTEMPTS_EXCEEDED(5, errorMessageKey = R.string.wp_login_failed_maximum_attampts_exceeded_error),
    /**
     * The message is formatted with the login's username and password labels as resolved by
     * `getUsernameText` and `getPasswordText`.
     */
    MAX_PASSWORD_RESET_TRIES_REACHED(
        6,
        errorMessageProvider = { context, login, _ ->
            context.resources.getString(
                R.string.wp_login_failed_wrong_password_cannotresetpassword,
                login.getUsernameText(context),
                login.getPasswordText(context)
            )
        }
    ),
    READ_ONLY_SERVER(7, errorMessageKey = R.string.wp_login_failed_readonly),
    PASSWORD_EXPIRED(
        8,
        errorMessageProvider = { context, login, _ ->
            context.resources.getString(
                R.string.wp_login_failed_password_expired,
                login.phonebookEntry.passwordText
            )
        }
    ),
    TERMS_AND_CONDITION_FAILED(10, errorMessageKey = R.string.wp_login_failed_termsconditions),
    TWO_FACTOR_FAILED(
        11,
        errorMessageProvider = { context, login, intent ->
            GENERIC_ERROR.getErrorMessage(context, login, intent)!!
        }
    ),
    PASSWORD_EXPIRED_FAILED(
        12,
        errorMessageProvider = { context, login, intent ->
            GENERIC_ERROR.getErrorMessage(context, login, intent)!!
        }
    ),
    /**
     * Branches are checked in order. App review mode, when `applicationApi` is present and
     * enabled, overrides everything. Next, a custom username or password label selects the
     * override string filled with both labels. Otherwise the default string is used.
     */
    USERNAME_PASSWORD_FAILED (
        13,
        errorMessageProvider = { context, login, _ ->
            val component = applicationApi
            if (component != null && component.isAppReviewModeEnabled) {
                context.resources.getString(R.string.wp_login_failed_in_app_review_environment_Android)
            } else if (login.hasCustomUsernameLabel() || login.hasCustomPasswordLabel()) {
                context.resources.getString(
                    R.string.wp_login_failed_username_password_override,
                    login.getUsernameText(context),
                    login.getPasswordText(context)
                )
            } else {
                context.resources.getString(R.string.wp_login_failed_username_password_default)
            }
        }
    ),
    LOGIN_INACTIVE(14, errorMessageKey = R.string.wp_login_failed_login_inactive),
    LOGIN_DELETED(15, errorMessageKey = R.string.wp_login_failed_login_deleted_error),
    LOGIN_EXPIRED(16, errorMessageKey = R.string.wp_login_failed_login_expired_error),
    LOGIN_SERVER_ERROR(17, errorMessageKey = R.string.wp_generic_failed_servererror),
    PROXY_ONLY(18, errorMessageKey = R.string.wp_login_failed_proxy_account_only_error),
    /**
     * This entry and `NETWORK_NOT_AVAILABLE` are the only entries with a title key. For every
     * other entry `getErrorTitle` returns null.
     */
    APP_VERSION_TOO_LOW (
        19,
        errorTitleKey = R.string.wp_login_failed_phonebook_min_version_title,
        errorMessageProvider = { context, login, _ ->
            context.resources.getString(
                R.string.wp_login_failed_customer_min_version_error,
                login.phonebookEntry.myChartBrandName
            )
        }
    ),
    /**
     * Same app-review check as `USERNAME_PASSWORD_FAILED`, after which the text depends on how the
     * user last tried to log in. Any attempt type other than `Biometric` or `Passcode` gets the
     * generic message.
     */
    SECONDARY_LOGIN_INVALID_AUTH_TOKEN (
        20,
        errorMessageProvider = { context, organizationLogin, intent ->
            val component = applicationApi
            if (component != null && component.isAppReviewModeEnabled) {
                context.resources.getString(R.string.wp_login_failed_in_app_review_environment_Android)
            } else when (organizationLogin.lastAttemptType) {
                OrganizationLogin.LoginAttemptType.Biometric -> {
                    context.resources.getString(R.string.wp_login_failed_biometric_error)
                }
                OrganizationLogin.LoginAttemptType.Passcode -> {
                    context.resources.getString(R.string.wp_login_failed_passcode_login_error)
                }
                else -> GENERIC_ERROR.getErrorMessage(context, organizationLogin, intent)!!
            }
        }
    ),
    /**
     * Picks a biometric- or passcode-specific message, each filled with the username and password
     * labels. Other attempt types fall back to the generic message.
     */
    SECONDARY_LOGIN_PASSWORD_CHANGED(
        21,
        errorMessageProvider = { context, login, intent ->
            when (login.lastAttemptType) {
                OrganizationLogin.LoginAttemptType.Biometric -> {
                    context.resources.getString(
                        R.string.wp_login_failed_password_changed_biometric,
                        login.getUsernameText(context),
                        login.getPasswordText(context)
                    )
                }
                OrganizationLogin.LoginAttemptType.Passcode -> {
                    context.resources.getString(
                        R.string.wp_login_failed_password_changed_passcode,
                        login.getUsernameText(context),
                        login.getPasswordText(context)
                    )
                }
                else -> {
                    GENERIC_ERROR.getErrorMessage(context, login, intent)!!
                }
            }
        }
    ),
    /**
     * With a custom password label, the override string gets that label and the brand name from
     * the phonebook entry. Otherwise only the brand name is inserted.
     */
    MAX_PASSWORD_EXCEEDED_CAN_RESET(
        22,
        errorMessageProvider = { context, login, _ ->
            if (login.hasCustomPasswordLabel()) {
                context.resources.getString(
                    R.string.wp_login_max_attempts_exceeded_can_reset_password_override,
                    login.getPasswordText(context),
                    login.phonebookEntry.myChartBrandName
                )
            } else {
                context.resources.getString(
                    R.string.wp_login_max_attempts_exceeded_can_reset_password_default,
                    login.phonebookEntry.myChartBrandName
                )
            }
        }
    ),
    MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET(
        23,
        errorMessageProvider = { context, login, _ ->
            if (login.hasCustomPasswordLabel()) {
                context.resources.getString(
                    R.string.wp_login_max_attempts_exceeded_cannot_reset_password_override,
                    login.getPasswordText(context)
                )
            } else {
                context.resources.getString(R.string.wp_login_max_attempts_exceeded_cannot_reset_password_default)
            }
        }
    ),
    NETWORK_NOT_AVAILABLE(
        24,
        errorTitleKey = R.string.wp_login_no_network_title,
        errorMessageProvider = { context, _, _ -> context.resources.getString(R.string.wp_login_no_network) }
    ),
    USER_CANCELED(25),
    SERVER_OVERLOAD(
        26,
        errorMessageProvider = { context, _, _ -> context.resources.getString(R.string.wp_login_failed_server_overload) }
    ),
    /**
     * Value 7007 sits outside both the small sequential range and the 10000-based block used by
     * the entries below.
     */
    MUST_USE_PASSWORD (
        7007,
        errorMessageProvider = { context, login, _ ->
            context.resources.getString(
                R.string.wp_login_failed_secondary_login_password_expired,
                login.getUsernameText(context),
                login.getPasswordText(context)
            )
        }
    ),

    /**
     * The remaining count comes from the intent extra stored under `RemainingPasscodeAttemptsKey`.
     * A null intent or a missing extra gives 0. For example, 2 selects the plural form with "2"
     * inserted, while 0 or a negative number falls back to the generic message.
     */
    SECONDARY_LOGIN_INCORRECT_PASSCODE (
        10000,
        errorMessageProvider = { context, login, intent ->
            val remainingAttempts = intent?.getIntExtra(RemainingPasscodeAttemptsKey, 0) ?: 0
            if (remainingAttempts > 0) {
                context.resources.getQuantityString(
                    R.plurals.wp_login_wrong_passcode_attempts,
                    remainingAttempts,
                    remainingAttempts.toString()
                )
            } else {
                GENERIC_ERROR.getErrorMessage(context, login, intent)!!
            }
        }
    ),
    SECONDARY_LOGIN_INCORRECT_PASSCODE_DISABLED(
        10001,
        errorMessageKey = R.string.wp_login_alert_passcode_wrong_no_more_tries
    ),
    /**
     * Entries from here with no key or provider produce null from `getErrorMessage`. Callers must
     * handle that themselves.
     */
    SECONDARY_LOGIN_INCORRECT_BIOMETRIC_DISABLED(10002),
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_CHANGED(10003),
    SECONDARY_LOGIN_DEVICE_BIOMETRIC_PERMANENT_LOCKOUT(10004),
    TERMS_AND_CONDITION_LOAD_FAILED(
        10005, errorMessageKey = R.string.wp_terms_conditions_could_not_load
    ),
    TERMS_AND_CONDITION_DECLINED(10006),
    SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION(
        10007,
        errorMessageKey = R.string.wp_login_secondary_login_method_disabled_by_organization
    ),
    COULD_NOT_AUTHENTICATE_WITH_EPIC_ID(
        10008,
        errorMessageKey = R.string.wp_login_could_not_authenticate_with_epic_id
    ),
    EPIC_ID_NO_LINKED_ACCOUNTS(
        10009,
        errorMessageKey = R.string.wp_login_epic_id_no_linked_accounts
    );

    companion object {
        /**
         * Name of the `Int` extra that `SECONDARY_LOGIN_INCORRECT_PASSCODE` reads from the intent
         * passed to `getErrorMessage`. A sender must store the remaining attempt count under this
         * exact key.
         */
        const val RemainingPasscodeAttemptsKey = "RemainingPasscodeAttemptsKey"

        @JvmStatic
        fun fromInt(value: Int): LoginResultCode {
            // Linear scan over all entries; values are distinct, so at most one matches. For
            // example, 13 gives `USERNAME_PASSWORD_FAILED`, while 9 matches nothing and gives
            // `UNKNOWN`.
            return entries.firstOrNull { it.value == value } ?: UNKNOWN
        }

        @JvmStatic
        fun getCodeForStatus(status: LoginStatus?): LoginResultCode {
            // A null status, or any status not listed here, reaches the `else` branch and yields
            // `GENERIC_ERROR`.
            return when(status) {
                LoginStatus.Success -> SUCCESS
                LoginStatus.Failed -> USERNAME_PASSWORD_FAILED
                LoginStatus.PasswordExpired -> PASSWORD_EXPIRED
                LoginStatus.LoginInactive -> LOGIN_INACTIVE
                LoginStatus.LoginDeleted -> LOGIN_DELETED
                LoginStatus.LoginExpired -> LOGIN_EXPIRED
                // Many distinct server-side statuses collapse into `LOGIN_SERVER_ERROR`, so the
                // user sees one shared message for all of them.
                LoginStatus.UnauthorizedWebsite -> LOGIN_SERVER_ERROR
                LoginStatus.NonHomeAccess -> LOGIN_SERVER_ERROR
                LoginStatus.ReHomeOrMergeInProgress -> LOGIN_SERVER_ERROR
                LoginStatus.RemotelyAuthorized -> LOGIN_SERVER_ERROR
                LoginStatus.RemoteAuthorizationFailed -> LOGIN_SERVER_ERROR
                LoginStatus.RemoteProxyLogin -> LOGIN_SERVER_ERROR
                LoginStatus.RemoteProxySelfLogin -> LOGIN_SERVER_ERROR
                LoginStatus.PointerMisMatch -> LOGIN_SERVER_ERROR
                LoginStatus.RedirectToHome -> LOGIN_SERVER_ERROR
                LoginStatus.LoginServerError -> LOGIN_SERVER_ERROR
                LoginStatus.ProxyOnly -> PROXY_ONLY
                LoginStatus.MaxAttemptsExceeded -> MAX_ATTEMPTS_EXCEEDED
                LoginStatus.AppVersionTooLow -> APP_VERSION_TOO_LOW
                // Unknown error, invalid token, inactive device and device-not-found all map to
                // `SECONDARY_LOGIN_INVALID_AUTH_TOKEN`. Their text therefore depends only on the
                // last attempt type.
                LoginStatus.SecondaryLoginUnknownError -> SECONDARY_LOGIN_INVALID_AUTH_TOKEN
                LoginStatus.SecondaryLoginInvalidAuthToken -> SECONDARY_LOGIN_INVALID_AUTH_TOKEN
                LoginStatus.SecondaryLoginDeviceInActive -> SECONDARY_LOGIN_INVALID_AUTH_TOKEN
                LoginStatus.SecondaryLoginDeviceNotFound -> SECONDARY_LOGIN_INVALID_AUTH_TOKEN
                LoginStatus.SecondaryLoginPasswordChanged -> SECONDARY_LOGIN_PASSWORD_CHANGED
                LoginStatus.SecondaryLoginDisabledByOrganization -> SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION
                else -> GENERIC_ERROR
            }
        }
    }

    /**
     * A static message key wins over the provider. An entry with neither returns null. `Intent` is
     * used only by providers that read extras and may be null.
     */
    fun getErrorMessage(context: Context, org: OrganizationLogin, intent: Intent?): String? {
        return errorMessageKey?.let {
            context.resources.getString(it)
        } ?: errorMessageProvider?.getErrorString(context, org, intent)
    }

    /**
     * Resolved the same way as the message, with the title key taking precedence over the title
     * provider.
     */
    fun getErrorTitle(context: Context, org: OrganizationLogin, intent: Intent?): String? {
        return errorTitleKey?.let {
            context.resources.getString(it)
        } ?: errorTitleProvider?.getErrorString(context, org, intent)
    }

}
