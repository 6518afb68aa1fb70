/*
 * Runs the screen where a user enters a two-factor code: it reads its setup from fragment
 * arguments, can request a code from the server, then submits the entered code and reacts to the
 * outcome. onCreate decides whether a code is sent automatically, onCreateView binds and
 * configures the views, and onStart performs that one-time send and any deferred navigation. Send
 * and validate requests go through web services built by AuthWebServiceFactory, whose listeners
 * call back into this fragment. Those callbacks drive the loading view, toasts or dialogs, the
 * status GIF, and finally the host LoginStateListener or a replacement fragment.
 */
package com.brivitra.patientengagement.authentication.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.AuthWebServiceFactory;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.TwoFactorExemptionButton;
import com.brivitra.patientengagement.authentication.enums.TwoFactorAuthenticationStatus;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryMethod;
import com.brivitra.patientengagement.authentication.enums.TwoFactorDeliveryStatus;
import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.authentication.interfaces.LoginStateListener;
import com.brivitra.patientengagement.authentication.models.AuthenticateTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.DeliverTwoFactorCodeResponse;
import com.brivitra.patientengagement.authentication.models.TrustedDevice;
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.GifView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.Optional;

public class TwoFactorAuthenticationFragment extends Fragment {

    private static final String USER_CONTEXT = "userContext";
    private static final String DELIVERY_METHOD = "deliveryMethod";
    private static final String TWO_FACTOR_INFORMATION = "twoFactorInformation";
    private static final String TWO_FACTOR_WORKFLOW = "twoFactorWorkflow";
    /**
     * Delay in milliseconds before focusViewDelayed sends its accessibility focus event; despite
     * the name, it is used for every delayed focus in this screen.
     */
    private static final int SHORTCUT_EXEMPTION_WORK_IN_PROGRESS_DELAY = 500;

    /**
     * Set in onAttach only when the hosting context implements IComponentHost; otherwise it stays
     * null and every navigation path checks for that.
     */
    private IComponentHost componentHost;
    /**
     * Receives the final login result: true on success and false when the flow is exited. It stays
     * null if the host does not implement LoginStateListener.
     */
    private LoginStateListener callbackListener;

    private MyChartTextView titleTextView;
    private GifView gifView;
    private MyChartTextView instructionsTextView;
    private CoreButton onboardingButton;
    private MyChartTextView promptTextView;
    private EditText codeEditText;
    private ViewGroup trustDeviceContainer;
    private SwitchCompat trustDeviceSwitch;
    private MyChartTextView trustDeviceTextView;
    private CoreButton authenticateButton;
    private MyChartTextView resendCodeTextView;
    private CoreButton resendCodeButton;
    private TwoFactorExemptionButton exemptionButton;

    /**
     * Full-screen clickable view added by showOverlay to block input; null whenever no overlay is
     * attached.
     */
    private View overlayView;
    /**
     * Shown while a code is being validated; its touch listener consumes every touch, so the
     * controls under it cannot be used.
     */
    private View loadingView;

    /**
     * Computed only on first creation and cleared once onStart has sent the code, so the automatic
     * send happens at most once per fragment instance. It is not saved in the instance state, so a
     * recreated fragment keeps the default false.
     */
    private boolean sendCodeOnStart;
    /**
     * True while a replacement navigation could not be committed; onStart checks it and retries.
     */
    private boolean replacementPending;

    /**
     * Returns the parcelable stored by newInstance, or null when there are no arguments or the key
     * is absent.
     */
    public UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey(USER_CONTEXT)) {
            return getArguments().getParcelable(USER_CONTEXT);
        }
        return null;
    }

    /**
     * Falls back to TwoFactorDeliveryMethod.None when the argument is missing or null, so callers
     * never get null. With None, no case in populateTexts matches and the instructions stay empty.
     */
    private TwoFactorDeliveryMethod getDeliveryMethod() {
        if (getArguments() != null && getArguments().containsKey(DELIVERY_METHOD)) {
            TwoFactorDeliveryMethod deliveryMethod = (TwoFactorDeliveryMethod)getArguments().getSerializable(DELIVERY_METHOD);
            if (deliveryMethod != null) {
                return deliveryMethod;
            }
        }
        return TwoFactorDeliveryMethod.None;
    }

    public TwoFactorInformation getTwoFactorInformation() {
        if (getArguments() != null && getArguments().containsKey(TWO_FACTOR_WORKFLOW)) {
            return  (TwoFactorInformation)getArguments().getSerializable(TWO_FACTOR_INFORMATION);
        }
        return null;
    }

    /**
     * Falls back to UNKNOWN instead of null, so callers can call isLoginWorkflow and
     * isPostLoginWorkflow without null checks.
     */
    private TwoFactorWorkflow getWorkflow() {
        if (getArguments() != null && getArguments().containsKey(TWO_FACTOR_WORKFLOW)) {
            TwoFactorWorkflow workflow = (TwoFactorWorkflow)getArguments().getSerializable(TWO_FACTOR_WORKFLOW);
            if (workflow != null) {
                return workflow;
            }
        }
        return TwoFactorWorkflow.UNKNOWN;
    }

    /**
     * Stores all four values in the argument bundle so they survive fragment recreation. The
     * getters above read them back and supply defaults for a missing method or workflow.
     */
    public static TwoFactorAuthenticationFragment newInstance(
            UserContext userContext,
            TwoFactorDeliveryMethod deliveryMethod,
            TwoFactorWorkflow twoFactorWorkflow,
            TwoFactorInformation twoFactorInformation
    ) {
        TwoFactorAuthenticationFragment fragment = new TwoFactorAuthenticationFragment();
        Bundle args = new Bundle();
        args.putParcelable(USER_CONTEXT, userContext);
        args.putSerializable(DELIVERY_METHOD, deliveryMethod);
        args.putSerializable(TWO_FACTOR_WORKFLOW, twoFactorWorkflow);
        args.putSerializable(TWO_FACTOR_INFORMATION, twoFactorInformation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost)context;
        }

        if (context instanceof LoginStateListener) {
            callbackListener = (LoginStateListener)context;
        }
    }

    /**
     * Skipped on restore (non-null savedInstanceState), so sendCodeOnStart stays false and a
     * recreated screen does not request another code.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }

        final IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        // True for every workflow except LOGIN_WITHOUT_DELIVERY_SELECTION.
        final boolean excludeLoginWithoutDeliveryWorkflow = getWorkflow() != TwoFactorWorkflow.LOGIN_WITHOUT_DELIVERY_SELECTION;
        // Because && binds tighter than ||, the expression is (headless || not
        // LOGIN_WITHOUT_DELIVERY_SELECTION) && not TOTP. Example: LOGIN_WITHOUT_DELIVERY_SELECTION
        // with SMS outside headless auth gives (false || false) && true = false, so no automatic
        // send. Any TOTP method always gives false, because no code is delivered for it.
        sendCodeOnStart = (authenticationComponentAPI != null && authenticationComponentAPI.isCurrentSessionHeadlessAuth()
                || excludeLoginWithoutDeliveryWorkflow)
                && getDeliveryMethod() != TwoFactorDeliveryMethod.TOTP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View parentView = inflater.inflate(R.layout.wp_two_factor_authentication_fragment, container, false);
        SystemBarsUtils.applyEdgeToEdgePaddingAll(parentView);

        titleTextView = parentView.findViewById(R.id.wp_title_text_view);
        gifView = parentView.findViewById(R.id.wp_gif_view);
        instructionsTextView = parentView.findViewById(R.id.wp_instructions_text_view);
        onboardingButton = parentView.findViewById(R.id.wp_two_factor_onboarding_button);
        promptTextView = parentView.findViewById(R.id.wp_prompt_text_view);
        codeEditText = parentView.findViewById(R.id.wp_code_edit_text);
        trustDeviceContainer = parentView.findViewById(R.id.wp_trust_device_switch_container);
        trustDeviceSwitch = parentView.findViewById(R.id.wp_trust_device_switch);
        trustDeviceTextView = parentView.findViewById(R.id.wp_trust_device_text_view);
        authenticateButton = parentView.findViewById(R.id.wp_authenticate_code_button);
        resendCodeTextView = parentView.findViewById(R.id.wp_resend_code_text_view);
        resendCodeButton = parentView.findViewById(R.id.wp_resend_code_button);
        exemptionButton = parentView.findViewById(R.id.wp_two_factor_exemption_button);
        loadingView = parentView.findViewById(R.id.wp_loading_view);

        // populateTexts and setUpListeners rely on the fields bound above, so they must run after
        // the findViewById calls.
        populateTexts();
        setUpListeners();

        // The watcher is added before resetCodeEntry. The empty text set there therefore also
        // passes through the watcher, which leaves the authenticate button disabled at the 24 dip
        // size.
        addCodeWatcher();
        applyTheme(parentView);
        resetCodeEntry();

        // The trust switch defaults to on when the device can be trusted for this workflow.
        // Otherwise its whole container is hidden, and submitCode then sends trustDevice as false.
        if (getTwoFactorInformation() != null && getTwoFactorInformation().canTrustDevice(getWorkflow())) {
            trustDeviceSwitch.setChecked(true);
        } else {
            trustDeviceContainer.setVisibility(View.GONE);
        }

        // After login, the host shows its own title via setComponentTitle, and the onboarding
        // button is not offered.
        if (getWorkflow().isPostLoginWorkflow()) {
            titleTextView.setVisibility(View.GONE);
            onboardingButton.setVisibility(View.GONE);
        }

        // TOTP codes come from an authenticator and are not delivered by the server, so there is
        // nothing to resend.
        if (getDeliveryMethod() == TwoFactorDeliveryMethod.TOTP) {
            resendCodeTextView.setVisibility(View.GONE);
            resendCodeButton.setVisibility(View.GONE);
        }

        // Preloads the initial, failure and success animations so playStatusAnimation can switch
        // to them without a loading delay.
        gifView.preloadGifResources(new int[]{R.raw.wp_two_factor_icon_initial_state,
                R.raw.wp_two_factor_icon_animated_failure,
                R.raw.wp_two_factor_icon_animated_success});
        gifView.playGifResource(R.raw.wp_two_factor_icon_initial_state, 0);

        return parentView;
    }

    @Override
    public void onDetach() {
        // Hides the onboarding loading indicator whenever the onboarding component is registered;
        // if it is not, nothing happens.
        IOnboardingComponentAPI onboardingComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
        Optional.ofNullable(onboardingComponentAPI).ifPresent(this::hideOnboardingIndicator);
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Reports each lifecycle step to the instrumentation agent before calling the superclass,
        // here and in the other lifecycle overrides.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
        // Retries a replacement that openReplacementFragment could not commit earlier. If the host
        // still cannot commit, the flag stays set for the next start.
        if (replacementPending) {
            openReplacementFragment();
        }
        // The initial send uses resending=false, so a successful delivery shows no toast. The flag
        // is cleared so later starts do not resend, and accessibility focus moves to the
        // instructions instead of the title.
        if (sendCodeOnStart) {
            sendCode(false);
            sendCodeOnStart = false;
            focusViewDelayed(instructionsTextView);
            return;
        }
        focusViewDelayed(titleTextView);
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    private void hideOnboardingIndicator(IOnboardingComponentAPI onboardingAPI) {
        onboardingAPI.hideOnboardingLoadingIndicator(requireContext());
    }

    /**
     * Builds the instructions from the delivery method and the masked location from
     * TwoFactorInformation. If the location is blank, it falls back to generic SMS or email text.
     */
    private void populateTexts() {
        titleTextView.setText(R.string.wp_two_factor_authentication_title);

        if (componentHost != null) {
            componentHost.setComponentTitle(getString(R.string.wp_two_factor_authentication_title));
        }

        SpannableStringBuilder instructions = new SpannableStringBuilder();
        StyleSpan boldLocationStyle = new StyleSpan(android.graphics.Typeface.BOLD);

        switch (getDeliveryMethod()) {
            case SMS:
                String phoneNumber = "";
                if (getTwoFactorInformation() != null) {
                    phoneNumber = getTwoFactorInformation().getPhoneNumberForDisplay(getWorkflow());
                }

                // isNullOrWhiteSpace also covers a null returned by getPhoneNumberForDisplay, so a
                // null location uses the generic SMS text.
                if (!StringUtils.isNullOrWhiteSpace(phoneNumber)) {
                    instructions.append(
                            getString(R.string.wp_two_factor_authentication_instructions_with_receiving_location, phoneNumber));
                    // Bolds the location inside the formatted text, assuming it is followed by
                    // exactly one trailing character. Example: a builder of length 40 with an
                    // 8-character location bolds the range 31 to 39, leaving character 39
                    // unstyled.
                    instructions.setSpan(boldLocationStyle,
                            instructions.length() - phoneNumber.length() - 1,
                            instructions.length() - 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    instructions.append(getString(R.string.wp_two_factor_authentication_instructions_sms));
                }
                break;
            case Email:
                String emailAddress = "";
                if (getTwoFactorInformation() != null) {
                    emailAddress = getTwoFactorInformation().getEmailAddressForDisplay(getWorkflow());
                }
                if (!StringUtils.isNullOrWhiteSpace(emailAddress)) {
                    instructions.append(
                            getString(R.string.wp_two_factor_authentication_instructions_with_receiving_location, emailAddress));
                    instructions.setSpan(boldLocationStyle,
                            instructions.length() - emailAddress.length() - 1,
                            instructions.length() - 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    instructions.append(getString(R.string.wp_two_factor_authentication_instructions_email));
                }
                break;
            case TOTP:
                instructions.append(getString(R.string.wp_two_factor_authentication_instructions_totp));
                break;
        }

        instructionsTextView.setText(instructions);

        onboardingButton.setText(R.string.wp_two_factor_onboarding_button);

        promptTextView.setText(R.string.wp_two_factor_authentication_prompt);

        codeEditText.setHint(R.string.wp_two_factor_code_entry_hint);

        trustDeviceTextView.setText(R.string.wp_two_factor_trust_device_switch_label);

        authenticateButton.setText(R.string.wp_two_factor_authenticate_code_button);

        resendCodeTextView.setText(R.string.wp_two_factor_resend_code_label);
        resendCodeButton.setText(getString(R.string.wp_two_factor_resend_code_button));
    }

    /**
     * The onboarding button opens the onboarding fragment, the authenticate button submits, and
     * the resend button requests another code. The loading view swallows touches so nothing
     * underneath reacts while a validation runs.
     */
    private void setUpListeners() {
        InstrumentationCallbacks.setOnClickListenerCalled(onboardingButton, this::onExemptionClicked);
        InstrumentationCallbacks.setOnClickListenerCalled(authenticateButton, this::onSubmitClicked);
        InstrumentationCallbacks.setOnClickListenerCalled(resendCodeButton, this::onResendClicked);
        loadingView.setOnTouchListener(TwoFactorAuthenticationFragment::swallowTouch);

        // Passes this fragment so the exemption setup can reach getExemptionButton,
        // getCallbackListener and the public loading methods.
        TwoFactorExemptionBindings.setupExemptionButton(this, requireContext());
    }

    private void addCodeWatcher() {
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Runs on every edit. A blank or whitespace-only code disables the authenticate
            // button, and any other text enables it.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                final boolean codeIsEmpty = StringUtils.isNullOrWhiteSpace(charSequence);
                getAuthenticateButton(TwoFactorAuthenticationFragment.this).setDisabled(codeIsEmpty);

                // Empty entry uses 24 dip, matching resetCodeEntry, so the hint fits. Entered
                // digits use 30 dip.
                final int codeTextSize = codeIsEmpty ? 24 : 30;
                getCodeEditText(TwoFactorAuthenticationFragment.this).setTextSize(TypedValue.COMPLEX_UNIT_DIP, codeTextSize);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Applies the organization's branded colors; it leaves the default styling when the user
     * context, organization or theme is missing.
     */
    private void applyTheme(View rootView) {
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        final IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        UiUtil.applyColorToSwitch(
                trustDeviceSwitch,
                theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        // Post-login screens get the branded background, and the code field's parent gets the
        // white entry background so it stands out against that color.
        if (getWorkflow().isPostLoginWorkflow()) {
            rootView.setBackgroundColor(
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

            // Assumes the code EditText's direct parent is the container that draws the entry
            // background.
            final View codeEntryContainer = (View)codeEditText.getParent();
            codeEntryContainer.setBackgroundResource(R.drawable.wp_two_factor_code_entry_background_white);
        }
    }

    /**
     * Requests delivery of a code, silently doing nothing when a required component API or the
     * user is missing, or when the method is TOTP. The resending flag is passed to the server and
     * back to onSendCodeResponse to decide whether a confirmation toast is shown.
     */
    private void sendCode(final boolean resending) {
        IApplicationComponentAPI applicationComponentAPI
                = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        IMyChartRefComponentAPI myChartRefComponentAPI
                = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (applicationComponentAPI == null ||
                myChartRefComponentAPI == null ||
                getUserContext() == null ||
                getUserContext().getUser() == null ||
                getDeliveryMethod() == TwoFactorDeliveryMethod.TOTP) {
            return;
        }

        final UserContext userContext = getUserContext();
        final IPEUser user = userContext.getUser();
        String appId = applicationComponentAPI.getApplicationId();
        String deviceId;
        IWebService sendCodeService;
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        // A normal login outside headless auth uses the device-specific request, which includes
        // this device's ID. Headless sessions and all other workflows use the workflow-based
        // request, which passes the workflow instead.
        if ((authenticationComponentAPI == null || !authenticationComponentAPI.isCurrentSessionHeadlessAuth())
                && getWorkflow().isLoginWorkflow()) {
            deviceId = DeviceUtil.getID(user);
            sendCodeService = AuthWebServiceFactory.getInstance().sendTwoFactorCode(userContext, getDeliveryMethod(), appId, deviceId, resending);
        } else {
            sendCodeService = AuthWebServiceFactory.getInstance().sendTwoFactorCodeForWorkflow(userContext, getDeliveryMethod(), appId, resending, getWorkflow());
        }
        // Both listeners are set before run so neither outcome is missed. The lambda captures
        // resending because the response alone does not carry it.
        sendCodeService.setCompleteListener(
                (OnWebServiceCompleteListener<DeliverTwoFactorCodeResponse>) response -> onSendCodeResponse(resending, response));
        sendCodeService.setErrorListener(this::onSendCodeFailed);
        sendCodeService.run();
    }

    private void onSendCodeResponse(final boolean resending, final @Nullable DeliverTwoFactorCodeResponse response) {
        // A null context means the fragment is no longer attached, so the result is dropped rather
        // than touching views or resources.
        if (getContext() == null) {
            return;
        }

        // a null response is treated as a failure

        if (response == null) {
            showSendCodeError();
            return;
        }

        // Only CodeDelivered counts as success, and any other delivery status shows the send
        // error. A successful first send is silent; only a resend confirms with a toast.
        if (response.getDeliveryStatus() == TwoFactorDeliveryStatus.CodeDelivered) {
            if (resending) {
                showResendConfirmation();
            }
        } else {
            showSendCodeError();
        }
    }

    /**
     * Network or service failures are reported the same way as a non-delivered status.
     */
    private void onSendCodeFailed(final @NonNull WebServiceFailedException exception) {
        if (getContext() == null) {
            return;
        }

        showSendCodeError();
    }

    /**
     * Validates the entered code. The watcher keeps the authenticate button disabled for blank
     * input, so only non-blank text normally reaches this method.
     */
    private void submitCode() {
        boolean emptyCode = codeEditText.getText() == null;

        if (emptyCode || getUserContext() == null || getUserContext().getUser() == null) {
            return;
        }

        // Surrounding whitespace is trimmed before sending. For example, " 123456 " is submitted
        // as "123456".
        final String enteredTwoFactorCode = codeEditText.getText().toString().trim();
        // Trust is requested only when the device may be trusted for this workflow and the user
        // left the switch on. When the container is hidden, this is always false.
        final boolean trustDevice =
                getTwoFactorInformation() != null &&
                        getTwoFactorInformation().canTrustDevice(getWorkflow()) &&
                        trustDeviceSwitch.isChecked();

        final UserContext userContext = getUserContext();
        final TrustedDevice trustedDevice = new TrustedDevice(userContext.getUser());

        final boolean isTOTP = getDeliveryMethod() == TwoFactorDeliveryMethod.TOTP;
        final boolean isPostLogin = getWorkflow().isPostLoginWorkflow();
        IWebService checkCodeService;
        // Treats a missing authentication component as not headless.
        boolean inHeadlessAuth = Optional.ofNullable(ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class))
                .map(IAuthenticationComponentAPI::isCurrentSessionHeadlessAuth).orElse(Boolean.FALSE);
        // The reauthentication variant is used for headless sessions, non-login workflows and
        // every TOTP code, and it passes the TOTP and post-login flags. Only a plain login with a
        // delivered code uses validateTwoFactorCode.
        if (inHeadlessAuth || !getWorkflow().isLoginWorkflow() || getDeliveryMethod() == TwoFactorDeliveryMethod.TOTP) {
            checkCodeService = AuthWebServiceFactory.getInstance().validateTwoFactorCodeForReauthentication(
                    userContext, enteredTwoFactorCode, isTOTP, isPostLogin, trustDevice, trustedDevice);
        } else {
            checkCodeService = AuthWebServiceFactory.getInstance().validateTwoFactorCode(
                    userContext, enteredTwoFactorCode, trustDevice, trustedDevice);
        }
        checkCodeService.setCompleteListener(
                (OnWebServiceCompleteListener<AuthenticateTwoFactorCodeResponse>) this::onAuthenticateResponse);
        checkCodeService.setErrorListener(this::onAuthenticateFailed);
        // The loading view is shown before run, so its touch-swallowing listener blocks further
        // taps and resubmission until a response or failure hides it.
        loadingView.setVisibility(View.VISIBLE);
        checkCodeService.run();
    }

    private void onAuthenticateResponse(final @Nullable AuthenticateTwoFactorCodeResponse response) {
        if (getContext() == null) {
            return;
        }

        // a null response is treated as a failure

        if (response == null) {
            onAuthenticationFailed(TwoFactorAuthenticationStatus.Unknown);
            return;
        }

        // Every status other than Success, including statuses the server adds later, goes down the
        // failure path.
        TwoFactorAuthenticationStatus authenticationStatus = response.getAuthenticationStatus();
        if (authenticationStatus == TwoFactorAuthenticationStatus.Success) {
            onAuthenticationSucceeded(authenticationStatus);
        } else {
            onAuthenticationFailed(authenticationStatus);
        }
    }

    /**
     * Transport errors carry no status, so they are reported as Unknown, like a null response.
     */
    private void onAuthenticateFailed(final @NonNull WebServiceFailedException exception) {
        if (getContext() == null) {
            return;
        }

        onAuthenticationFailed(TwoFactorAuthenticationStatus.Unknown);
    }

    /**
     * Clears the entry so the user retypes the code, which also disables the authenticate button.
     * It then hides the loading view, shows the error, vibrates even if the user turned haptics
     * off globally, and plays the failure animation with no follow-up.
     */
    private void onAuthenticationFailed(final TwoFactorAuthenticationStatus authenticationStatus) {
        resetCodeEntry();
        loadingView.setVisibility(View.GONE);
        showAuthenticationError(authenticationStatus);

        if (getView() != null) {
            getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }

        playStatusAnimation(authenticationStatus, null);
    }

    /**
     * On success, the keyboard is hidden and TalkBack announces the result. The overlay then
     * blocks input while the success animation plays, and proceedAfterSuccess runs after the
     * animation's delay.
     */
    private void onAuthenticationSucceeded(final TwoFactorAuthenticationStatus authenticationStatus) {
        loadingView.setVisibility(View.GONE);

        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }

        if (getContext() != null) {
            AccessibilityUtil.announceWithTalkBack(getContext(), R.string.wp_two_factor_authentication_success_accessibility_announcement);
        }

        showOverlay();
        playStatusAnimation(authenticationStatus, this::proceedAfterSuccess);
    }

    /**
     * Exposes the exemption button to code outside this class.
     */
    public TwoFactorExemptionButton getExemptionButton() {
        return exemptionButton;
    }

    /**
     * Exposes the host listener, which may be null, to code outside this class.
     */
    public LoginStateListener getCallbackListener() {
        return callbackListener;
    }

    /**
     * Disables the button until the send finishes. showResendConfirmation and showSendCodeError
     * both re-enable it, so the user cannot start overlapping resends.
     */
    private void resendCode() {
        resendCodeButton.setDisabled(true);
        sendCode(true);
    }

    private void onSubmitClicked(View view) {
        submitCode();
    }

    private void onExemptionClicked(View view) {
        openExemptionFragment();
    }

    /**
     * Drills down to the onboarding screen with the same user context, workflow and two-factor
     * information. Without a component host the click does nothing.
     */
    private void openExemptionFragment() {
        if (componentHost == null) {
            return;
        }

        UserContext userContext = getUserContext();
        TwoFactorWorkflow workflow = getWorkflow();

        TwoFactorOnboardingFragment fragment = TwoFactorOnboardingFragment.newInstance(
                userContext,
                workflow,
                getTwoFactorInformation()
        );

        componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
    }

    /**
     * Replaces this screen with the opt-in confirmation. The pending flag is set first and cleared
     * only after a committed launch; if the host cannot commit now, for example after its state is
     * saved, onStart retries later.
     */
    private void openReplacementFragment() {
        if (componentHost == null) {
            return;
        }

        replacementPending = true;

        UserContext userContext = getUserContext();
        TwoFactorWorkflow workflow = getWorkflow();

        TwoFactorOptInConfirmationFragment fragment = TwoFactorOptInConfirmationFragment.newInstance(
                userContext,
                workflow
        );

        if (componentHost.canCommitFragmentTransactions()) {
            componentHost.launchComponentFragment(fragment, NavigationType.REPLACEMENT);
            replacementPending = false;
        }
    }

    /**
     * Any status other than Success plays the failure animation. When a callback is given, it is
     * posted on the main looper after 1330 ms, so navigation waits for the animation.
     */
    private void playStatusAnimation(
            final @NonNull TwoFactorAuthenticationStatus authenticationStatus,
            final @Nullable Runnable callback
    ) {
        final int animationId =
                authenticationStatus == TwoFactorAuthenticationStatus.Success
                        ? R.raw.wp_two_factor_icon_animated_success
                        : R.raw.wp_two_factor_icon_animated_failure;

        gifView.playGifResource(animationId, 0);

        if (callback != null) {
            new Handler(Looper.getMainLooper()).postDelayed(callback, 1330L);
        }
    }

    /**
     * Also called on failure, so each retry starts from an empty field, the default text size and
     * a disabled authenticate button.
     */
    private void resetCodeEntry() {
        codeEditText.setText("");
        codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        authenticateButton.setDisabled(true);
    }

    /**
     * AccountDisabled and MustLogout end the flow: they show a dialog whose OK button calls
     * exitFlow, or exit at once when no fragment transaction can be committed. Every other status
     * shows a long error toast and leaves the user on this screen to retry.
     */
    private void showAuthenticationError(final TwoFactorAuthenticationStatus authenticationStatus) {
        final String title = authenticationStatus.getTitleForErrorMessage(getContext());
        final String errorMessage = authenticationStatus.getErrorMessage(getContext(), getWorkflow());

        if (authenticationStatus == TwoFactorAuthenticationStatus.AccountDisabled ||
            authenticationStatus == TwoFactorAuthenticationStatus.MustLogout) {
            AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.makeAlertFragment(
                    getContext(),
                    getUserContext(),
                    title,
                    errorMessage,
                    false);

            alertDialogFragment.addOKButton(getContext(), this::onErrorDialogOk);

            if (componentHost != null && componentHost.canCommitFragmentTransactions()) {
                componentHost.launchComponentFragment(alertDialogFragment, NavigationType.ALERT);
            } else {
                exitFlow();
            }
        } else {
            ToastUtil.makeErrorText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private void onErrorDialogOk(DialogInterface dialog, int which) {
        exitFlow();
    }

    /**
     * OPT_IN and OPT_OUT continue to the confirmation screen. Every other workflow reports success
     * to the host listener, and without a listener nothing further happens.
     */
    private void proceedAfterSuccess() {
        if (getWorkflow() == TwoFactorWorkflow.OPT_IN || getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            openReplacementFragment();
        } else if (callbackListener != null) {
            callbackListener.onLoginStateChanged(true, false);
        }
    }

    /**
     * Builds the resend toast text from the delivery method, preferring a message that names the
     * masked phone number or email, and re-enables the resend button disabled by resendCode.
     */
    private void showResendConfirmation() {
        String confirmationMessage;
        String location = "";

        switch (getDeliveryMethod()) {
            case SMS:
                if (getTwoFactorInformation() != null) {
                    String phoneNumberForDisplay = getTwoFactorInformation().getPhoneNumberForDisplay(getWorkflow());
                    // A null display value leaves location as the empty string, which the blank
                    // check below routes to the generic message.
                    if (phoneNumberForDisplay != null) location = phoneNumberForDisplay;
                }
                if (!StringUtils.isNullOrWhiteSpace(location)) {
                    confirmationMessage = getString(
                            R.string.wp_two_factor_resend_code_confirmation_with_receiving_location, location);
                } else {
                    confirmationMessage = getString(R.string.wp_two_factor_resend_code_confirmation_sms);
                }
                break;
            case Email:
                if (getTwoFactorInformation() != null) {
                    String emailForDisplay = getTwoFactorInformation().getEmailAddressForDisplay(getWorkflow());
                    if (emailForDisplay != null) location = emailForDisplay;
                }
                if (!StringUtils.isNullOrWhiteSpace(location)) {
                    confirmationMessage = getString(
                            R.string.wp_two_factor_resend_code_confirmation_with_receiving_location, location);
                } else {
                    confirmationMessage = getString(R.string.wp_two_factor_resend_code_confirmation_email);
                }
                break;
            default:
                confirmationMessage = "";
                break;
        }

        ToastUtil.makeText(getContext(), confirmationMessage, Toast.LENGTH_LONG).show();

        resendCodeButton.setDisabled(false);
    }

    /**
     * Moves accessibility focus to the resend button so the user can try again, and re-enables it
     * in every case.
     */
    private void showSendCodeError() {
        focusViewDelayed(resendCodeButton);

        // The failure toast is shown only when the organization has a non-blank brand name;
        // otherwise the failure produces only the focus move and the re-enabled button.
        if (getUserContext() != null &&
                getUserContext().getOrganization() != null &&
                !StringUtils.isNullOrWhiteSpace(getUserContext().getOrganization().getMyChartBrandName())) {
            String errorMessage = getString(R.string.wp_two_factor_error_send_code_failure);
            ToastUtil.makeErrorText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }

        resendCodeButton.setDisabled(false);
    }

    /**
     * Static accessor used by the anonymous TextWatcher to reach the fragment's code field.
     */
    public static EditText getCodeEditText(TwoFactorAuthenticationFragment fragment) {
        return fragment.codeEditText;
    }

    public static CoreButton getAuthenticateButton(TwoFactorAuthenticationFragment fragment) {
        return fragment.authenticateButton;
    }

    private static void sendFocusEvent(View element) {
        element.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Posting to the root view sends the focus event only while a view exists, and it waits 500 ms
     * so layout and screen-reader state settle first.
     */
    private void focusViewDelayed(View element) {
        if (getView() == null) {
            return; // no view to post the focus event to
        }

        getView().postDelayed(() -> sendFocusEvent(element), SHORTCUT_EXEMPTION_WORK_IN_PROGRESS_DELAY);
    }

    /**
     * Returning true consumes every touch on the loading view, including taps that would otherwise
     * reach the controls beneath it.
     */
    private static boolean swallowTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Creates the overlay at most once per display. It is added as the root's last child, so it
     * covers the whole screen and, being clickable, consumes taps. This assumes the root view is a
     * ViewGroup.
     */
    private void showOverlay() {
        if (overlayView == null && getView() != null) {
            overlayView = new View(getContext());
            overlayView.setClickable(true);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            ((ViewGroup)getView()).addView(overlayView, layoutParams);
        }
    }

    /**
     * Removes the overlay and nulls the field, so a later showOverlay can add a fresh one.
     */
    private void removeOverlay() {
        if (overlayView != null && getView() != null) {
            ((ViewGroup)getView()).removeView(overlayView);
            overlayView = null;
        }
    }

    private void onResendClicked(View view) {
        resendCode();
    }

    /**
     * OPT_IN and OPT_OUT finish the hosting activity with result code 10001. Other workflows
     * report a failed login to the listener, or do nothing when there is no listener.
     */
    private void exitFlow() {
        if (getWorkflow() == TwoFactorWorkflow.OPT_IN || getWorkflow() == TwoFactorWorkflow.OPT_OUT) {
            if (getActivity() != null) {
                getActivity().setResult(10001);
                getActivity().finish();
            }
        } else if (callbackListener != null) {
            callbackListener.onLoginStateChanged(false, false);
        }
    }

    /**
     * Public pair for callers outside this class: it blocks input with both the overlay and the
     * loading view, and hideLoading removes both.
     */
    public void showLoading() {
        showOverlay();
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        removeOverlay();
        loadingView.setVisibility(View.GONE);
    }
}
