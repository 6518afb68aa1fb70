/*
 * Runs a two-factor screen that asks the user to confirm their email, phone and/or password before
 * the next step of a two-factor workflow. The user context, contact information and workflow live
 * in the arguments bundle, and the getters read them back on every call. onCreateView fills the
 * text, wires the listeners and then hides fields according to the workflow and the configured
 * delivery channels. Tapping Continue sends a verify request. On success it fetches fresh
 * two-factor information, writes it back into the arguments and drills down to the fragment that
 * TwoFactorHelper chooses. On failure it clears the password, shows a toast or a logout alert, and
 * waits for the user to retry.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.AuthWebServiceFactory;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.authentication.models.VerifyTwoFactorContactInfoResponse;
import com.brivitra.patientengagement.authentication.utilities.TwoFactorHelper;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Optional;

public class TwoFactorVerifyInformationFragment extends Fragment {

    /**
     * Set only in onAttach, and only when the hosting context implements IComponentHost. While it
     * is null, the title is not set, enrollment and next-step launches return early, and the
     * logout alert is never shown.
     */
    private IComponentHost componentHost;
    private MyChartTextView titleTextView;
    private MyChartTextView instructionsTextView;
    private CoreButton onboardingButton;
    private MyChartTextView promptTextView;
    private MyChartEditTextView emailEditText;
    private MyChartEditTextView phoneEditText;
    private MyChartEditTextView passwordEditText;
    private CoreButton continueButton;
    /**
     * Made visible before each web request and hidden again when a response or failure is handled.
     * Its touch listener returns true, so touches landing on it are consumed.
     */
    private View loadingView;

    /**
     * The three keys written here must match the ones the private getters read. If the workflow is
     * missing or null, getWorkflow falls back to UNKNOWN.
     */
    public static TwoFactorVerifyInformationFragment newInstance(UserContext userContext,
                                                                 TwoFactorInformation twoFactorInformation,
                                                                 TwoFactorWorkflow workflow) {
        TwoFactorVerifyInformationFragment fragment = new TwoFactorVerifyInformationFragment();
        Bundle args = new Bundle();
        args.putParcelable("userContext", userContext);
        args.putSerializable("twoFactorInformation", twoFactorInformation);
        args.putSerializable("twoFactorWorkflow", workflow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            this.componentHost = (IComponentHost) context;
        }
    }

    /**
     * populateFields runs before the visibility rules below. Each later rule only hides fields and
     * never shows them again, so the rules add up. Example: an ENROLLMENT user who may update
     * demographics, with only email delivery configured, ends up seeing the email field alone,
     * because phone is hidden by the delivery rule and password by the enrollment rule.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.wp_two_factor_verify_information_fragment, container, false);
        SystemBarsUtils.applyEdgeToEdgePaddingAll(fragmentView);
        titleTextView = fragmentView.findViewById(R.id.wp_title_text_view);
        instructionsTextView = fragmentView.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = fragmentView.findViewById(R.id.wp_two_factor_onboarding_button);
        promptTextView = fragmentView.findViewById(R.id.wp_prompt_text_view);
        emailEditText = fragmentView.findViewById(R.id.wp_email_edit_text);
        phoneEditText = fragmentView.findViewById(R.id.wp_phone_edit_text);
        passwordEditText = fragmentView.findViewById(R.id.wp_password_edit_text);
        continueButton = fragmentView.findViewById(R.id.wp_continue_button);
        loadingView = fragmentView.findViewById(R.id.wp_loading_view);
        populateFields();
        setupClickListeners();
        addTextWatchers();
        applyBrandedBackground(fragmentView);
        // A contact field is hidden when its delivery channel is not configured for this account.
        if (getContactInformation() != null) {
            if (!getContactInformation().isEmailDeliveryConfigured()) {
                emailEditText.setVisibility(View.GONE);
            }
            if (!getContactInformation().isSMSDeliveryConfigured()) {
                phoneEditText.setVisibility(View.GONE);
            }
        }
        // Post-login workflows show no title or onboarding button, since the screen sits inside
        // the signed-in experience.
        if (getWorkflow().isPostLoginWorkflow()) {
            titleTextView.setVisibility(View.GONE);
            onboardingButton.setVisibility(View.GONE);
        }
        boolean canUpdateDemographics = getContactInformation() != null && getContactInformation().canUpdateDemographics(getUserContext());
        // OPT_OUT, or users who cannot update demographics, get a password-only form, matching the
        // password-only text chosen in populateFields.
        if (getWorkflow() == TwoFactorWorkflow.OPT_OUT || !canUpdateDemographics) {
            emailEditText.setVisibility(View.GONE);
            phoneEditText.setVisibility(View.GONE);
        }
        // Enrollment never asks for a password, and isContactInfoValid likewise skips the password
        // check for ENROLLMENT.
        if (getWorkflow() == TwoFactorWorkflow.ENROLLMENT) {
            passwordEditText.setVisibility(View.GONE);
        }
        return fragmentView;
    }

    /**
     * Hides the onboarding loading indicator only when an onboarding component API is registered.
     * The call uses requireContext and is placed before super.onDetach.
     */
    @Override
    public void onDetach() {
        Optional<IOnboardingComponentAPI> onboardingAPI =
                Optional.ofNullable(ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class));
        onboardingAPI.ifPresent(this::hideOnboardingLoading);
        super.onDetach();
    }

    /**
     * The password is cleared every time the fragment resumes, for example after returning from a
     * drilled-down screen. The button state is then recomputed from the remaining field values.
     */
    @Override
    public void onResume() {
        super.onResume();
        clearPasswordField();
        updateContinueButton();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends the accessibility focus event to the instructions after a short delay, by which
        // point the view exists because onCreateView has run.
        announceAfterDelay(instructionsTextView);
    }

    private void setupClickListeners() {
        onboardingButton.setOnClickListener(this::onEnrollClicked);
        continueButton.setOnClickListener(this::onContinueClicked);
        loadingView.setOnTouchListener(TwoFactorVerifyInformationFragment::consumeTouch);
    }

    /**
     * One watcher is shared by all three fields, so any edit re-evaluates the Continue button. The
     * watcher is added after populateFields, so the prefilled text does not fire it; onResume
     * supplies the initial button state.
     */
    private void addTextWatchers() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateContinueButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        emailEditText.getEditText().addTextChangedListener(watcher);
        phoneEditText.getEditText().addTextChangedListener(watcher);
        passwordEditText.getEditText().addTextChangedListener(watcher);
    }

    /**
     * Reads hidden fields as well. A hidden email or phone field still holds the value prefilled
     * from the stored contact information.
     */
    private void updateContinueButton() {
        String email = emailEditText.getEditText().getText().toString();
        String phone = phoneEditText.getEditText().getText().toString();
        String password = passwordEditText.getEditText().getText().toString();
        boolean isValid = isContactInfoValid(email, phone, password);
        continueButton.setDisabled(!isValid);
    }

    /**
     * The checks run in order. The password is required except in ENROLLMENT; OPT_OUT and users
     * without demographics rights then pass. Otherwise a channel counts as present if either the
     * typed value or the stored value is non-blank. Example: with both channels configured, a
     * stored email and blank phone input, hasEmail is true, so the form is valid.
     */
    private boolean isContactInfoValid(String email, String phone, String password) {
        if (StringUtils.isNullOrWhiteSpace(password) && getWorkflow() != TwoFactorWorkflow.ENROLLMENT) {
            return false;
        }
        if (getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            return true;
        }
        boolean canUpdateDemographics = getContactInformation() != null && getContactInformation().canUpdateDemographics(getUserContext());
        if (!canUpdateDemographics) {
            return true;
        }
        if (getContactInformation() == null) {
            return false;
        }
        boolean hasEmail = !StringUtils.isNullOrWhiteSpace(email) || !StringUtils.isNullOrWhiteSpace(getContactInformation().getEmailAddress());
        boolean hasPhone = !StringUtils.isNullOrWhiteSpace(phone) || !StringUtils.isNullOrWhiteSpace(getContactInformation().getPhoneNumber());
        boolean emailConfigured = getContactInformation().isEmailDeliveryConfigured();
        boolean smsConfigured = getContactInformation().isSMSDeliveryConfigured();
        // With both channels configured, one of them is enough. With a single channel configured,
        // that channel is required.
        if (emailConfigured && smsConfigured) {
            return hasEmail || hasPhone;
        } else if (emailConfigured) {
            return hasEmail;
        } else {
            return hasPhone;
        }
    }

    private void onEnrollClicked(View button) {
        launchEnrollment();
    }

    /**
     * The soft keyboard is hidden only while an activity is attached. The button is disabled to
     * block repeat submits until a failure handler re-evaluates it, or until the next onResume
     * after a successful drill-down.
     */
    private void onContinueClicked(View button) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(button.getWindowToken(), 0);
        }
        continueButton.setDisabled(true);
        submitVerification();
    }

    /**
     * Always starts the onboarding fragment in the ENROLLMENT workflow, whatever the current
     * workflow is.
     */
    private void launchEnrollment() {
        if (componentHost == null) {
            return;
        }
        TwoFactorOnboardingFragment onboardingFragment = TwoFactorOnboardingFragment.newInstance(
                getUserContext(),
                TwoFactorWorkflow.ENROLLMENT,
                getContactInformation()
        );
        componentHost.launchComponentFragment(onboardingFragment, NavigationType.DRILLDOWN);
    }

    /**
     * Uses the contact information that onInformationSaved has just written into the arguments, so
     * the next screen sees the refreshed data.
     */
    private void launchNextWorkflowFragment() {
        if (componentHost == null || getContactInformation() == null) {
            return;
        }
        Fragment nextFragment = TwoFactorHelper.createFragment(
                getUserContext(),
                getWorkflow(),
                getContactInformation()
        );
        componentHost.launchComponentFragment(nextFragment, NavigationType.DRILLDOWN);
    }

    /**
     * Email and phone are trimmed and sent only when demographics updates are allowed; otherwise
     * empty strings are sent. OPT_OUT always sends empty contact values. The password is sent
     * untrimmed. The final flag is true only for ENROLLMENT.
     */
    private void submitVerification() {
        boolean canUpdateDemographics = getContactInformation() != null && getContactInformation().canUpdateDemographics(getUserContext());
        String email = "";
        String phone = "";
        if (canUpdateDemographics) {
            email = emailEditText.getEditText().getText().toString().trim();
            phone = phoneEditText.getEditText().getText().toString().trim();
        }
        String password = passwordEditText.getEditText().getText().toString();
        if (getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            email = "";
            phone = "";
        }
        UserContext uc = getUserContext();
        IWebService webService = AuthWebServiceFactory
                .getInstance()
                .verifyTwoFactorContactInfo(uc, email, phone, password, getWorkflow() == TwoFactorWorkflow.ENROLLMENT);
        webService.setCompleteListener((OnWebServiceCompleteListener<VerifyTwoFactorContactInfoResponse>) this::onVerifyResponse);
        webService.setErrorListener(this::onVerifyRequestFailed);
        loadingView.setVisibility(View.VISIBLE);
        webService.run();
    }

    /**
     * The choice of instructions and prompt follows the same OPT_OUT or no-demographics rule that
     * hides the contact fields in onCreateView. Stored email and phone are prefilled even into
     * fields that are later hidden.
     */
    private void populateFields() {
        if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_verify_info_title));
        }
        boolean hasDemographicsContactInfo = getContactInformation() != null
                && getContactInformation().canUpdateDemographics(getUserContext());
        if (getWorkflow() == TwoFactorWorkflow.OPT_OUT || !hasDemographicsContactInfo) {
            instructionsTextView.setText(R.string.wp_two_factor_verify_info_instructions_password_only);
            promptTextView.setText(R.string.wp_two_factor_verify_info_prompt_password_only);
        } else {
            instructionsTextView.setText(R.string.wp_two_factor_verify_info_instructions);
            promptTextView.setText(R.string.wp_two_factor_verify_info_prompt);
        }
        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);
        if (getContactInformation() != null) {
            String email = getContactInformation().getEmailAddress();
            emailEditText.getEditText().setText(email);
            String phone = getContactInformation().getPhoneNumber();
            phoneEditText.getEditText().setText(phone);
        }
        String continueText = getString(R.string.wp_two_factor_verify_info_continue_button);
        continueButton.setText(continueText);
    }

    private void hideOnboardingLoading(IOnboardingComponentAPI onboardingAPI) {
        onboardingAPI.hideOnboardingLoadingIndicator(requireContext());
    }

    /**
     * Setting the text fires the shared watcher, which recomputes the Continue button state.
     */
    private void clearPasswordField() {
        passwordEditText.getEditText().setText("");
    }

    /**
     * Never returns null. A missing or null entry yields UNKNOWN, so callers compare against it
     * and call isPostLoginWorkflow directly.
     */
    private TwoFactorWorkflow getWorkflow() {
        if (getArguments() != null && getArguments().containsKey("twoFactorWorkflow")) {
            TwoFactorWorkflow workflow = (TwoFactorWorkflow) getArguments().getSerializable("twoFactorWorkflow");
            if (workflow != null) {
                return workflow;
            }
        }
        return TwoFactorWorkflow.UNKNOWN;
    }

    /**
     * Returns null when the key is absent. The value is passed unchanged to the web service
     * factory, the alert and the next fragments.
     */
    private UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }
        return null;
    }

    /**
     * Read from the arguments on every call, so once onInformationSaved replaces the entry, all
     * later calls see the new information.
     */
    private TwoFactorInformation getContactInformation() {
        if (getArguments() != null && getArguments().containsKey("twoFactorInformation")) {
            return (TwoFactorInformation) getArguments().getSerializable("twoFactorInformation");
        }
        return null;
    }

    /**
     * The branded background is applied only in post-login workflows, when the organization has a
     * theme.
     */
    private void applyBrandedBackground(View fragmentView) {
        if (getUserContext() != null && getUserContext().getOrganization() != null) {
            IPETheme theme = getUserContext().getOrganization().getTheme();
            if (theme != null && getWorkflow().isPostLoginWorkflow()) {
                fragmentView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }
    }

    /**
     * Second request in a successful flow. It reloads the two-factor information after
     * verification, passing the current workflow through.
     */
    private void requestTwoFactorInformation() {
        UserContext uc = getUserContext();
        IWebService webService = AuthWebServiceFactory
                .getInstance()
                .getTwoFactorInfo(uc, true, getWorkflow());
        webService.setCompleteListener((OnWebServiceCompleteListener<TwoFactorInformation>) this::onInformationLoaded);
        webService.setErrorListener(this::onInformationRequestFailed);
        loadingView.setVisibility(View.VISIBLE);
        webService.run();
    }

    /**
     * A null result shows the generic error instead of advancing.
     */
    private void onInformationLoaded(TwoFactorInformation info) {
        if (info == null) {
            showUnknownError();
            return;
        }
        onInformationSaved(info);
    }

    /**
     * Stores the refreshed information in this fragment's own arguments before launching the next
     * step, because launchNextWorkflowFragment reads it from there.
     */
    private void onInformationSaved(TwoFactorInformation info) {
        loadingView.setVisibility(View.GONE);
        if (getArguments() != null) {
            getArguments().putSerializable("twoFactorInformation", info);
        }
        launchNextWorkflowFragment();
    }

    /**
     * Handled like a verify failure with no response, which produces the generic unknown-error
     * message and the haptic feedback.
     */
    private void onInformationRequestFailed(WebServiceFailedException wsfe) {
        onVerifyComplete(null);
    }

    /**
     * Shared finish for failed verification. Clearing the password usually leaves Continue
     * disabled. Example: after a failed OPT_OUT attempt the password is empty, so
     * isContactInfoValid returns false at its first check until the user types again.
     */
    private void onVerifyComplete(@Nullable VerifyTwoFactorContactInfoResponse response) {
        clearPasswordField();
        updateContinueButton();
        loadingView.setVisibility(View.GONE);
        showVerifyError(response);
        if (getView() != null) {
            getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    private void onVerifyRequestFailed(WebServiceFailedException wsfe) {
        onVerifyComplete(null);
    }

    /**
     * Three outcomes: no response is treated as an unknown error, success triggers the information
     * reload, and an unsuccessful response carries its own error details into onVerifyComplete.
     */
    private void onVerifyResponse(@Nullable VerifyTwoFactorContactInfoResponse response) {
        if (response == null) {
            onVerifyComplete(null);
            return;
        }
        if (response.wasSuccessful()) {
            requestInformationAfterVerify();
        } else {
            onVerifyComplete(response);
        }
    }

    /**
     * A response that requires logout shows an alert through the component host; every other case
     * shows a long toast. The title is empty only when there is no response, and that case never
     * reaches the alert branch.
     */
    private void showVerifyError(@Nullable VerifyTwoFactorContactInfoResponse response) {
        String title = response != null ? response.getTitleForErrorMessage(getContext()) : "";
        String errorMessage;
        if (response != null) {
            errorMessage = response.getErrorMessage(getContext(), getWorkflow());
        } else {
            errorMessage = getString(R.string.wp_two_factor_error_unknown);
        }
        if (response != null && response.mustLogout()) {
            AlertUtil.AlertDialogFragment alertFragment =
                    AlertUtil.makeAlertFragment(requireContext(), getUserContext(), title, errorMessage, false);
            alertFragment.addOKButton(requireContext(), this::onErrorDialogOk);
            if (componentHost != null) {
                componentHost.launchComponentFragment(alertFragment, NavigationType.ALERT);
            }
        } else {
            ToastUtil.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the activity result code and finishes the hosting activity, leaving the whole flow.
     */
    private void onErrorDialogOk(DialogInterface dialogInterface, int i) {
        if (getActivity() != null) {
            getActivity().setResult(10001);
            getActivity().finish();
        }
    }

    /**
     * Same cleanup as onVerifyComplete, but always with the generic message and without haptic
     * feedback.
     */
    private void showUnknownError() {
        clearPasswordField();
        updateContinueButton();
        loadingView.setVisibility(View.GONE);
        String errorMessage = getString(R.string.wp_two_factor_error_unknown);
        ToastUtil.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    private void requestInformationAfterVerify() {
        requestTwoFactorInformation();
    }

    /**
     * Does nothing if the fragment view is not yet created. The announcement is posted 500 ms
     * later on the fragment's view.
     */
    private void announceAfterDelay(final View view) {
        if (getView() == null) {
            return;
        }
        getView().postDelayed(() -> announceForAccessibility(view), 500);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Consumes every touch event. This is used to set a touch listener.
     *
     * @param view  The view that the touch listener was attached to, ignored.
     * @param event The event that the touch listener captured, ignored.
     */
    private static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * A focus event on the given view prompts accessibility services to read it.
     */
    private static void announceForAccessibility(View view) {
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }
}
