/*
 * Maps the integer status codes of a SAML login to enum constants and turns each into a
 * user-facing message. toSamlError converts a received code to a constant, getErrorMessage picks a
 * localized string per constant, and getErrorMessageWithCode appends the numeric code to that
 * message. Constants declared without a body, such as PENDING or PASSWORD_EXPIRED, use the shared
 * default message. SUCCESS returns an empty string instead.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 * ENUM list to represent SAML errors
 */

public enum SamlError {
    /**
     * The empty message makes getErrorMessageWithCode return an empty string as well, so success
     * shows no code text.
     */
    SUCCESS(0) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return "";
        }
    },
    /**
     * No override here, so this constant uses the default message from getErrorMessage below.
     */
    PENDING(1),
    INVALID_CONFIGURATION(2) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            // Null or whitespace-only error text selects the generic string; otherwise the error
            // text is inserted into a format string. INVALID_CREDENTIAL and UNKNOWN_ERROR follow
            // the same rule with the same two strings.
            if (StringUtils.isNullOrWhiteSpace(error)) {
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_default_identity_system, error);
            }
        }
    },
    CONFIGURATION_ABSENT(3),
    INVALID_CREDENTIAL(4) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            if (StringUtils.isNullOrWhiteSpace(error)) {
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_default_identity_system, error);
            }
        }
    },
    SESSION_EXPIRED(5) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_prelogin_saml_error_session_expire);
        }
    },
    REPLAY_ATTACK(6) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            // Same blank-or-text rule as INVALID_CONFIGURATION, but with its own pair of strings.
            if (StringUtils.isNullOrWhiteSpace(error)) {
                return context.getString(R.string.wp_login_saml_error_replay_attack_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_replay_attack_identity_system, error);
            }
        }
    },
    UNKNOWN_ERROR(7) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            if (StringUtils.isNullOrWhiteSpace(error)) {
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            } else {
                return context.getString(R.string.wp_login_saml_error_default_identity_system, error);
            }
        }
    },
    NO_PATIENT_ACCOUNT(8) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_prelogin_saml_error_no_account);
        }
    },
    /**
     * Shares its message with NO_PATIENT_ACCOUNT, so the user can tell the two apart only by the
     * appended code.
     */
    NO_MYCHART_ACCOUNT(9) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_prelogin_saml_error_no_account);
        }
    },
    NO_LOGIN_TOKEN(10),
    INVALID_IDP(11),
    PATIENT_ON_OTHER_DEPLOYMENT(12),
    DB_IN_SRO(13) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_prelogin_saml_error_readonly);
        }
    },
    LOGIN_FAILURE(14) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_prelogin_saml_error_login_failure);
        }
    },
    PASSWORD_EXPIRED(15),
    LOGIN_INACTIVE(16) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_prelogin_saml_error_login_inactive);
        }
    },
    LOGIN_DELETED(17) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_login_alert_login_deleted_error);
        }
    },
    LOGIN_EXPIRED(18) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_login_alert_login_expired_error);
        }
    },
    UNAUTHORIZED_WEB_SITE(19) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_prelogin_saml_error_unauthorized_website);
        }
    },
    NON_HOME_ACCESS(20) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_prelogin_saml_error_non_home_access);
        }
    },
    REHOME_OR_MERGE_IN_PROGRESS(21) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_prelogin_saml_error_rehome_or_merge_in_progress);
        }
    },
    REMOTELY_AUTHORIZED(22),
    REMOTE_AUTHORIZATION_FAILED(23) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_prelogin_saml_error_remote_authorization_failed);
        }
    },
    PROXY_ACCOUNT_ONLY(24) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_login_alert_proxy_account_only_error);
        }
    },
    MAXIMUM_ATTEMPTS_EXCEEDED(25) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String error) {
            return context.getString(R.string.wp_login_alert_maximum_attampts_exceeded_error);
        }
    },
    SAME_DEPLOYMENT_PROXY_LOGIN(26);

    /**
     * Default used by every constant without a body. The error argument is ignored here.
     */
    public String getErrorMessage(@NonNull Context context, @Nullable String error) {
        return context.getString(R.string.wp_prelogin_saml_error_default);
    }

    /**
     * Builds the code-tagged message from getErrorMessage. A blank message gives an empty string
     * with no code. Otherwise the message and the code fill the format string's two arguments in
     * that order; for example, LOGIN_FAILURE yields its login-failure text with code 14.
     */
    public String getErrorMessageWithCode(@NonNull Context context, @Nullable String error) {
        String errorMessage = getErrorMessage(context, error);
        if (StringUtils.isNullOrWhiteSpace(errorMessage)) {
            return "";
        } else {
            // String.format renders this code using the default locale.
            Integer errorCode = Integer.valueOf(value);
            return String.format(context.getString(R.string.wp_prelogin_saml_error_code),
                    errorMessage, errorCode);
        }
    }

    /**
     * Status code for the constant, set from its constructor argument. As declared, each code
     * equals the constant's position, but lookups compare this field and not ordinal().
     */
    public final int value;

    SamlError(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Convenience method to convert value to status enum
     *
     * @param value int value of SamlError status
     * @return SamlError
     */
    public static SamlError toSamlError(int value) {
        // Linear scan over all constants. A code with no match, such as 27 or -1, maps to
        // UNKNOWN_ERROR (7) rather than null, so callers always get a constant.
        for (SamlError error : SamlError.values()) {
            if (error.getValue() == value) {
                return error;
            }
        }
        return UNKNOWN_ERROR;
    }
}
