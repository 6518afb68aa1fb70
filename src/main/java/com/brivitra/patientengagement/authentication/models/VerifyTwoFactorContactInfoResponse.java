package com.brivitra.patientengagement.authentication.models;

import android.content.Context;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.google.gson.annotations.SerializedName;

/**
 * Response object for verifying two factor contact information
 */

public class VerifyTwoFactorContactInfoResponse {

    @SerializedName("EmailInvalid")
    private boolean _emailInvalid;

    @SerializedName("MustLogout")
    private boolean _mustLogout;

    @SerializedName("PasswordVerified")
    private boolean _passwordVerified;

    @SerializedName("PhoneInvalid")
    private boolean _phoneInvalid;

    @SerializedName("Success")
    private boolean _success;

    /**
     * Gets an error message based off the error flags that are true
     *
     * @param context the current context
     * @return an error message, if no flags are true it returns the unknown error message otherwise it returns the top most error msg in the list
     */
    public String getErrorMessage(Context context, TwoFactorWorkflow workflow) {
        String msg = context.getString(R.string.wp_two_factor_error_unknown);
        // Flags are checked in priority order; the first true flag sets the message. The password
        // check counts only for post-login workflows.
        if (mustLogout()) {
            //Error message title is in a separate function
            msg = context.getString(R.string.wp_two_factor_error_must_logout_message_password);
        } else if (wasEmailInvalid()) {
            msg = context.getString(R.string.wp_two_factor_error_invalid_email);
        } else if (wasPhoneInvalid()) {
            msg = context.getString(R.string.wp_two_factor_error_invalid_phone);
        } else if (!wasPasswordVerified() && workflow.isPostLoginWorkflow()) {
            msg = context.getString(R.string.wp_two_factor_error_incorrect_password);
        }
        return msg;
    }


    /**
     * Gets a title error message based off the error flags that are true
     *
     * @param context the current context
     * @return a empty title, if no flags are true it returns "" otherwise it returns the top most error title in the list
     */
    public String getTitleForErrorMessage(Context context) {
        // Only the must-logout case has a title; every other case returns an empty string.
        String title = "";
        if (mustLogout()) {
            //Error message description is in a separate function
            title = context.getString(R.string.wp_two_factor_error_must_logout_title);
        }
        return title;
    }

    public boolean mustLogout() {
        return _mustLogout;
    }

    public boolean wasEmailInvalid() {
        return _emailInvalid;
    }

    public boolean wasPasswordVerified() {
        return _passwordVerified;
    }

    public boolean wasPhoneInvalid() {
        return _phoneInvalid;
    }

    public boolean wasSuccessful() {
        return _success;
    }

}
