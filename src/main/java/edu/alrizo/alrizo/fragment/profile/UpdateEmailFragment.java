/*
 * Lets the user change the current identity's email address by typing it twice and tapping the
 * save card. validateInputs checks the fields in order and puts an error on the first failing
 * layout. Only when it passes does submitEmailUpdate send an update-account request carrying the
 * old and new address as preferences through a DataHelper that calls back into this fragment.
 * Failure shows an error dialog. Success stores the new email on the identity, shows a toast and
 * finishes the activity with RESULT_OK and the address as an extra. The fields are bound in
 * onCreateView, so validation and submission depend on it having run first.
 */
package edu.alrizo.alrizo.fragment.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.material.textfield.TextInputLayout;
import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.fragment.dialog.DialogFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.daily.Preference;
import edu.alrizo.alrizo.model.request.daily.UpdatePreferencesRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Fragment} that is used to allow the user to update their identity or user profile's email address.
 */
public class UpdateEmailFragment extends BaseFragment<MobileResponse<?>> {

    /**
     * Layouts that display validation errors; each stays null until onCreateView binds it.
     */
    public TextInputLayout emailInputLayout;
    public TextInputLayout confirmEmailInputLayout;

    /**
     * Input fields bound in onCreateView; the first holds the new address and the second its
     * confirmation.
     */
    public EditText emailEditText;
    public EditText confirmEmailEditText;

    /**
     * Sends the request that changes the account's email address.
     */
    public final void submitEmailUpdate() {
        // Old and new email addresses sent as preferences
        List<Preference> emailPreferences = new ArrayList<>();
        // The old address comes from the current identity before it changes, so getCurrentIdentity
        // must be non-null here.
        emailPreferences.add(new Preference("OLDEMAIL", getCurrentIdentity().getEmail()));
        // Leading and trailing whitespace is trimmed from the new address before it is sent.
        emailPreferences.add(new Preference("NEWEMAIL", emailEditText.getText().toString().trim()));

        // The request is kept in the inherited field and sent with the identity's session id under
        // the "CHANGEEMAIL" action.
        request = new UpdatePreferencesRequest("MyAlriZo", Urls.McAppUrl.Companion.get(Urls.McAppUrl.UPDATE_ACCOUNT),
            getCurrentIdentity().getSessionId(), "CHANGEEMAIL", emailPreferences);

        // Passing this fragment as the callback routes the result to onRequestSuccess or
        // onRequestFailure below.
        dataHelper = new DataHelper<>(getActivity(), MobileResponse.class, (UpdatePreferencesRequest) request,
                this, getAzureAccessToken(),getDeviceId());

        // The progress dialog is set up before the request starts, so it is in place while the
        // request is in flight.
        setupModalProgressDialog();
        dataHelper.attemptRequest();
    }

    private boolean validateInputs() {
        // A null or empty first field falls through to the error at the bottom of the method.
        if (emailEditText != null
                && !emailEditText.getText().toString().isEmpty()) {

            // Format is checked before the comparison, so a mismatch is reported only for a
            // well-formed first address.
            if (!isValidEmail(emailEditText.getText().toString())) {
                emailInputLayout.setError(getString(R.string.email_address_format_error));
                trackFieldValidationError(getTrackingString(R.string.screen_name_update_email),
                                            getTrackingString( R.string.email_address_format_error));
                return false;
            }
            if (confirmEmailEditText != null
                    && !confirmEmailEditText.getText().toString().isEmpty()) {

                if (!emailEditText.getText().toString().equalsIgnoreCase(confirmEmailEditText.getText().toString())) {
                    confirmEmailInputLayout.setError(getString(R.string.email_confirm_email_mismatch_error));
                    trackFieldValidationError(getTrackingString(R.string.screen_name_update_email),
                            getTrackingString( R.string.email_confirm_email_mismatch_error));
                    return false;
                }
                return true;
            }
            // Reached when the first field is valid but the confirmation field is null or empty.
            confirmEmailInputLayout.setError(getString(R.string.please_enter_updated_email));
            trackFieldValidationError(getTrackingString(R.string.screen_name_update_email),
                    getTrackingString(R.string.please_enter_updated_email));
            return false;
        }
        // Reached when the first field is null or empty.
        emailInputLayout.setError(getString(R.string.please_enter_updated_email));
        trackFieldValidationError(getTrackingString(R.string.screen_name_update_email),
                getTrackingString(R.string.please_enter_updated_email));
        return false;
    }

    private boolean isValidEmail(@NonNull String email) {
        // An empty string fails; otherwise the platform EMAIL_ADDRESS pattern must match the whole
        // string, not just a part of it.
        return (!email.isEmpty()) && (Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Returns the name of the page that is used for analytics.
     * @return The name of the page used for analytics.
     */
    @Override
    public String getAnalyticsPage() {
        return "update email address";
    }

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_update_email);
    }

    @Override
    public void logAnalyticsPageView() {
        final ArrayList<AnalyticsKeyValueIntString> analyticsKeyValueIntStrings = new ArrayList<>();
        // Logs the page view with key 1 set to "Profile".
        analyticsKeyValueIntStrings.add(new AnalyticsKeyValueIntString(1, "Profile"));
        logAnalyticsPageView(analyticsKeyValueIntStrings);
    }
    // ------------------------------------------------------------------------
    //                      Start of lifecycle methods
    // ------------------------------------------------------------------------

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_update_email, container, false);


        emailEditText = view.findViewById(R.id.fragment_update_email_email_1_edit_text);
        confirmEmailEditText = view.findViewById(R.id.fragment_update_email_email_2_edit_text);
        emailInputLayout = view.findViewById(R.id.fragment_update_email_email_1_text_input_layout);
        confirmEmailInputLayout = view.findViewById(R.id.fragment_update_email_email_2_text_input_layout);
        // Each watcher clears only its own layout's error as soon as that field's text changes.
        emailEditText.addTextChangedListener(new ErrorClearingWatcher(emailInputLayout));
        confirmEmailEditText.addTextChangedListener(new ErrorClearingWatcher(confirmEmailInputLayout));

        // Validate and submit on save click
        CardView submitCardView = view.findViewById(R.id.fragment_update_email_save_action_cardview);
        InstrumentationCallbacks.setOnClickListenerCalled(submitCardView,new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // The request is sent only when validation passes; otherwise the errors set by
                // validateInputs stay visible.
                if (validateInputs()) {
                    submitEmailUpdate();
                }
            }
        });

        toolbar = view.findViewById(R.id.toolbar);
        // The casts below assume the view's context is an AppCompatActivity, since the toolbar
        // becomes its support action bar with Up enabled.
        toolbar.setTitle(getStringResource(R.string.fragment_profile_update_email_address));
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    // ------------------------------------------------------------------------
    //                        POST Callback Methods
    // ------------------------------------------------------------------------

    @Override
    public void onRequestFailure(MobileResponse<?> response) {
        // log based on the alert we display
        trackTechnicalError(getTrackingString(R.string.event_type_errors_technical), getTrackingString(R.string.alert_dialog_update_email_error));

        // Shows a generic error dialog under the "fragment_dialog" tag; this uses getActivity
        // without a null check.
        DialogFragment dialogFragment = new DialogFragment();
        dialogFragment.setTitleText(getStringResource(R.string.were_sorry));
        dialogFragment.setMessageText(getStringResource(R.string.alert_dialog_update_email_error));
        dialogFragment.setPositiveButtonText(getStringResource(R.string.ok));
        dialogFragment.show(getActivity().getSupportFragmentManager(), "fragment_dialog");
    }

    @Override
    public void onRequestSuccess(MobileResponse<?> response) {
        // The base class handles the response first, before the guarded work below.
        super.onRequestSuccess(response);

        // Nothing happens if the response is null or the fragment is no longer attached to an
        // activity.
        if (response != null && getActivity() != null) {

            // Update the email address on the current identity
            getCurrentIdentity().setEmail(emailEditText.getText().toString());
            // The application context is used for the toast because the activity is finished right
            // after.
            final Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                                    getStringResource(R.string.toast_email_updated), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            Intent intent = new Intent();
            // The extra is read back from the identity, so the caller receives the value that was
            // just stored.
            intent.putExtra("EMAIL_ADDRESS", getCurrentIdentity().getEmail());
            getActivity().setResult(Activity.RESULT_OK, intent);
            // The result is set before finish so the calling activity receives it.
            getActivity().finish();
        }
    }

    /**
     * Simple helper class that is used to clear errors as soon as the user enters any information. This allows us
     * to place it once instead of having to write it everywhere.
     */
    public static class ErrorClearingWatcher implements TextWatcher {

        /**
         * The layout whose error this watcher clears.
         */
        public final TextInputLayout layout;

        public ErrorClearingWatcher(TextInputLayout layout) {
            this.layout = layout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removing the message and disabling the error state hides the error view entirely.
            layout.setError(null);
            layout.setErrorEnabled(false);
        }
    }
}
