package com.brivitra.patientengagement.authentication.login.utilities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Enum of the possible SAML errors that can be encountered during a SAML log in
 */
public enum SamlError {
    /**
     * Codes come from the login flow as integers and are matched by value in toSamlError, not by
     * ordinal, so each constant must keep its number and no two may share one.
     */
    SUCCESS(0) {
        //There is no error, so the message should be empty.
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            // An empty message makes getErrorMessageWithCode return an empty string too, so
            // success never shows a code.
            return "";
        }
    },

    /**
     * Constants without a body fall back to the generic default message defined below.
     */
    PENDING(1),

    INVALID_CONFIGURATION(2) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            // A null, empty or whitespace-only name uses the generic wording instead of inserting
            // a blank name into the sentence.
            if (StringUtils.isNullOrWhiteSpace(identitySystemName)) {
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            }

            return context.getString(R.string.wp_login_saml_error_default_identity_system, identitySystemName);
        }
    },

    CONFIGURATION_ABSENT(3),

    INVALID_CREDENTIAL(4) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            if (StringUtils.isNullOrWhiteSpace(identitySystemName)) {
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            }

            return context.getString(R.string.wp_login_saml_error_default_identity_system, identitySystemName);
        }
    },

    /**
     * This message ignores identitySystemName, so it reads the same whatever system was used.
     */
    SESSION_EXPIRED(5) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_error_session_expire);
        }
    },

    /**
     * Same null or whitespace fallback as INVALID_CONFIGURATION, but with the replay-specific
     * strings.
     */
    REPLAY_ATTACK(6) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            if (StringUtils.isNullOrWhiteSpace(identitySystemName)) {
                return context.getString(R.string.wp_login_saml_error_replay_attack_generic_identity_system);
            }

            return context.getString(R.string.wp_login_saml_error_replay_attack_identity_system, identitySystemName);
        }
    },

    /**
     * Also the result of toSamlError for any unrecognized integer, so this message must make sense
     * for codes the enum does not list.
     */
    UNKNOWN_ERROR(7) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            if (StringUtils.isNullOrWhiteSpace(identitySystemName)) {
                return context.getString(R.string.wp_login_saml_error_default_generic_identity_system);
            }

            return context.getString(R.string.wp_login_saml_error_default_identity_system, identitySystemName);
        }
    },

    NO_PATIENT_ACCOUNT(8) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_error_no_account);
        }
    },

    /**
     * Shares its string with NO_PATIENT_ACCOUNT; only the code appended by getErrorMessageWithCode
     * tells them apart.
     */
    NO_MYCHART_ACCOUNT(9) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_error_no_account);
        }
    },

    NO_LOGIN_TOKEN(10),

    INVALID_IDP(11),

    PATIENT_ON_OTHER_DEPLOYMENT(12),

    DB_IN_SRO(13) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_error_readonly);
        }
    },

    LOGIN_FAILURE(14) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_error_login_failure);
        }
    },

    PASSWORD_EXPIRED(15),

    LOGIN_INACTIVE(16) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_error_login_inactive);
        }
    },

    LOGIN_DELETED(17) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_alert_login_deleted_error);
        }
    },

    LOGIN_EXPIRED(18) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_alert_login_expired_error);
        }
    },

    UNAUTHORIZED_WEB_SITE(19) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_error_unauthorized_website);
        }
    },

    NON_HOME_ACCESS(20) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_error_non_home_access);
        }
    },

    REHOME_OR_MERGE_IN_PROGRESS(21) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_error_rehome_or_merge_in_progress);
        }
    },

    REMOTELY_AUTHORIZED(22),
    
    REMOTE_AUTHORIZATION_FAILED(23) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_error_remote_authorization_failed);
        }
    },

    PROXY_ACCOUNT_ONLY(24) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_alert_proxy_account_only_error);
        }
    },

    MAXIMUM_ATTEMPTS_EXCEEDED(25) {
        @Override
        public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
            return context.getString(R.string.wp_login_saml_alert_maximum_attampts_exceeded_error);
        }
    },

    SAME_DEPLOYMENT_PROXY_LOGIN(26);


    /**
     * The number reported to the user by getErrorMessageWithCode and looked up by toSamlError.
     */
    public final int value;
    SamlError(int samlErrorValue) { this.value = samlErrorValue; }

    /**
     * @param samlErrorValue An integer representing a SAML error
     * @return {@link SamlError} that corresponds to the given value.
     */
    public static SamlError toSamlError(int samlErrorValue) {
        // A linear scan over all constants; values outside 0..26 or any gap fall through to
        // UNKNOWN_ERROR, so the result is never null.
        for(SamlError samlError: SamlError.values()) {
            if(samlError.getValue() == samlErrorValue) {
                return samlError;
            }
        }
        return UNKNOWN_ERROR;
    }

    /**
     * Gets the localized message that will be presented to the end user
     * @param context the context for getting the string resource to return as an error message.
     * @param identitySystemName the name of the identity system that caused the error.
     * @return the error message that will be presented to the end user.
     */
    public String getErrorMessage(@NonNull Context context, @Nullable String identitySystemName) {
        // Default for constants that do not override; never empty, so those constants always get a
        // code in getErrorMessageWithCode.
        return context.getString(R.string.wp_login_saml_error_default);
    }

    /**
     * Gets the error message to be displayed to the user. This is just like {@link #getErrorMessage(Context, String)},
     * but also includes the numeric error code.
     * @param context the context for getting the string resource to return as an error message.
     * @param identitySystemName the name of the identity system that caused the error.
     * @return the error message that will be presented to the end user.
     */
    public String getErrorMessageWithCode(@NonNull Context context, @Nullable String identitySystemName) {
        String errorMessage = getErrorMessage(context, identitySystemName);
        // Null or whitespace messages yield an empty string, so the format string is never filled
        // with a blank message.
        if(StringUtils.isNullOrWhiteSpace(errorMessage)) {
            return "";
        }
        // The format string receives the message first and the integer code second; e.g.
        // SESSION_EXPIRED passes its message and 5.
        return String.format(context.getString(R.string.wp_login_saml_error_code), errorMessage, value);
    }

    /**
     * @return The numeric enum value.
     */
    public int getValue() { return value; }
}
