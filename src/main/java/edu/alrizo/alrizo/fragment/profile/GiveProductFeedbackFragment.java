/*
 * Collects an email address and free-text feedback, checks both, and posts them to the feedback
 * endpoint. onCreateView binds the fields, attaches error-clearing watchers, wires the send card
 * to validateForm and then submitFeedback, and prefills the email from the current identity when
 * there is one. submitFeedback builds a FeedbackRequest, sets up a modal progress dialog and
 * starts the request. Success shows a thank-you toast and finishes the host activity; failure
 * shows an alert with a close button.
 */
package edu.alrizo.alrizo.fragment.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.control.ScrollingEditText;
import edu.alrizo.alrizo.data.model.Identity;
import edu.alrizo.alrizo.fragment.base.BaseFragment;
import edu.alrizo.alrizo.model.AnalyticsKeyValueIntString;
import edu.alrizo.alrizo.model.request.FeedbackRequest;

import java.util.ArrayList;
import java.util.List;

public class GiveProductFeedbackFragment extends BaseFragment<MobileResponse<?>>
{
    //region Class Fields
    public TextInputLayout emailLayout;
    public TextInputEditText emailEditText;

    public TextInputLayout feedbackLayout;
    public ScrollingEditText feedbackEditText;
    /**
     * Set from the current identity in prefillFromIdentity, null when there is none, and sent with
     * the request.
     */
    public String userId;
    public String pendingSubject;
    //endregion

    //region Private Helpers
    public final void submitFeedback()
    {
        // Field text is read at send time, so edits made after prefill are included. The subject
        // is fixed, and the display name falls back to "" when there is no identity or its full
        // name is null or empty.
        request = new FeedbackRequest("MyAlriZo", Urls.McAppUrl.Companion.get(Urls.McAppUrl.SEND_FEEDBACK));
        ((FeedbackRequest)request).setEmail(emailEditText.getText().toString());
        ((FeedbackRequest)request).setMessage(feedbackEditText.getText().toString());
        ((FeedbackRequest)request).setSubject("Example Health App Feedback");
        ((FeedbackRequest)request).setUserId(userId);
        ((FeedbackRequest)request).setUserDisplayName(getCurrentIdentity() != null && getCurrentIdentity().getFullName() != null && !getCurrentIdentity().getFullName().isEmpty() ? getCurrentIdentity().getFullName() : "");

        dataHelper = new DataHelper<>(getActivity(), MobileResponse.class, request, this, getDeviceId());
        setupModalProgressDialog();
        dataHelper.attemptRequest();
    }

    public final void prefillFromIdentity()
    {
        final Identity user = getCurrentIdentity();

        // With an identity, the email comes from the account and the field is made non-focusable
        // so it cannot be typed into; without one the user enters it and userId stays null.
        if (user != null)
        {
            userId = user.getUserId();
            emailEditText.setText(user.getEmail());
            emailEditText.setFocusable(false);
        }
        else
        {
            userId = null;
        }
    }
    //endregion

    //region Form Validation Helpers
    private boolean isValidEmail(@NonNull String email)
    {
        // matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, not just some part of
        // it.
        return (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    private boolean validateForm()
    {
        // Checks run in order and stop at the first failure, so only one field shows an error at a
        // time; an empty email, for example, hides a missing-feedback error until the email is
        // fixed.
        if (emailEditText.getText() == null || emailEditText.getText().toString().isEmpty())
        {
            emailLayout.setError("Please enter a valid email address.");
            return false;
        }
        else if (!isValidEmail(emailEditText.getText().toString()))
        {
            emailLayout.setError("Please ensure the email address is valid and follows the standard format \u2014 for example, johndoe@isp.example");
            return false;
        }
        else if (feedbackEditText.getText() == null || feedbackEditText.getText().toString().isEmpty())
        {
            feedbackLayout.setError("Please enter some feedback before submitting.");
            return false;
        }
        return true;
    }
    //endregion

    //region Abstract Method Implementations
    @Override
    public void logAnalyticsPageView()
    {
        final List<AnalyticsKeyValueIntString> keyValuePairs = new ArrayList<>();
        keyValuePairs.add(new AnalyticsKeyValueIntString(1, "Profile"));
        logAnalyticsPageView(keyValuePairs);
    }

    @Override
    public String getAnalyticsPage()
    {
        return "send app feedback";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_profile_give_product_feedback, container, false);
        emailEditText = view.findViewById(R.id.fragment_give_product_feedback_email_edit_text);
        emailLayout = view.findViewById(R.id.fragment_profile_give_product_feedback_email_input_layout);
        emailEditText.addTextChangedListener(new ErrorClearingWatcher(emailLayout));
        feedbackEditText = view.findViewById(R.id.fragment_profile_give_product_feedback_tell_us_more_subtitle);
        feedbackLayout = view.findViewById(R.id.fragment_profile_give_product_feedback_tell_us_more_input_layout);
        feedbackEditText.addTextChangedListener(new ErrorClearingWatcher(feedbackLayout));

        // The listener is registered through InstrumentationCallbacks; sending happens only when
        // validateForm passes, otherwise the failing field keeps its error.
        InstrumentationCallbacks.setOnClickListenerCalled((CardView) view.findViewById(R.id.fragment_profile_give_product_feedback_send_feedback_cardview), v -> {
            if (validateForm())
                submitFeedback();
        });

        // Runs after the fields are bound, because it writes into emailEditText.
        prefillFromIdentity();

        // This screen always shows its toolbar with a fixed title and an up button, with no
        // showActionBar check.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("Send app feedback");
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onRequestSuccess(final MobileResponse response)
    {
        super.onRequestSuccess(response);

        // A null response shows nothing and leaves the screen open.
        if(response != null)
        {
            Toast thankYouToast = Toast.makeText(getActivity(), getStringResource(R.string.alert_dialog_thank_you), Toast.LENGTH_SHORT);
            thankYouToast.setGravity(Gravity.CENTER, 0, 0);
            thankYouToast.show();

            // Closes the host activity after the toast; the finish is skipped when the fragment is
            // no longer attached.
            if(getActivity() != null)
                getActivity().finish();
        }
    }

    @Override
    public void onRequestFailure(final MobileResponse<?> response)
    {
        // Show failure alert here.
        final MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(requireActivity());
        // requireActivity throws IllegalStateException if the fragment is detached when the
        // failure arrives.
        alertDialog.setMessage(getStringResource(R.string.fragment_send_feedback_alert_dialog_failure_message)).setTitle(getStringResource(R.string.were_sorry));
        alertDialog.setPositiveButton(R.string.close, (dialog, id) -> dialog.dismiss());
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
    }
    //endregion

    public class ErrorClearingWatcher implements TextWatcher
    {
        /**
         * The layout whose error this watcher clears; each field gets its own watcher.
         */
        public final TextInputLayout inputLayout;

        public ErrorClearingWatcher(final TextInputLayout layout)
        {
            this.inputLayout = layout;
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
        {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
        {
        }

        @Override
        public void afterTextChanged(final Editable s)
        {
            // The error text is cleared and error mode is disabled, which also removes the space
            // TextInputLayout keeps for the error line.
            inputLayout.setError(null);
            inputLayout.setErrorEnabled(false);
        }
    }
}
