/*
 * Shows a full-screen dialog on the login flow that lists ways to get support for one
 * organization, optionally framed as a server-error report. The organization id and optional
 * ReportableIssue travel in the fragment arguments, and the organization is looked up again
 * through the activity-scoped LoginLiveModel on each call to getOrganization. onCreateView fills
 * the texts and builds one button per configured support feature, or falls back to phonebook FAQ,
 * phone and email entries when none are configured. onStart sizes the window, colors the status
 * bar from the organization or default theme, and moves accessibility focus to the text. Clicking
 * a button hands that feature's URI to PreloginDeeplinkManager.
 */
package com.brivitra.patientengagement.authentication.login.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature;
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper;
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.model.ReportableIssue;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.SystemInsetsType;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

public class SupportOptionsFragment extends DialogFragment {

    /**
     * Placeholder text inside mail URIs that populateMnemonic swaps for the issue info; it is used
     * as a regular expression, and since it holds only letters it matches itself literally.
     */
    private static final String mnemonic = "MyChartDiagnosticInfoMnemonic";
    private static final String KEY_ORG_ID = "Org_Id";
    private static final String KEY_REPORTABLE_ISSUE_INFO = "ReportableIssue";
    /**
     * Query parameter of a mail feature URI whose value, read through parseBoolean, decides
     * whether the diagnostic info is translated.
     */
    private static final String KEY_SHOULD_TRANSLATE_DIAGNOSTIC = "shouldtranslatediagnostic";
    /**
     * Scoped to the activity, so other fragments of the same activity share it; it stays null if
     * onCreate ran without an activity, and then getOrganization always returns null.
     */
    private LoginLiveModel _loginModel;
    private LinearLayout _supportOptionsContainer;
    private MyChartTextView _titleView;
    private MyChartTextView _textView;
    private MyChartTextView _subtextView;
    /**
     * Stands in for the status bar background when the window draws edge-to-edge; it is hidden in
     * the other cases handled by onStart.
     */
    private View _pseudoStatusBar;

    /**
     * Arguments go in a Bundle so they survive fragment recreation. A null issue is stored as a
     * null parcelable, which getReportableIssue returns as null just like a missing key.
     */
    public static SupportOptionsFragment getInstance(String orgId, ReportableIssue issue) {
        SupportOptionsFragment dialog = new SupportOptionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ORG_ID, orgId);
        bundle.putParcelable(KEY_REPORTABLE_ISSUE_INFO, issue);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    public OrganizationLogin getOrganization() {
        // Not cached: each call asks the model again, so the result reflects whatever
        // organizations the model holds at that moment.
        if (_loginModel != null && getArguments() != null && getArguments().containsKey(KEY_ORG_ID)) {
            return _loginModel.getOrganization(getArguments().getString(KEY_ORG_ID));
        }
        return null;
    }

    @Nullable
    public ReportableIssue getReportableIssue() {
        if (getArguments() != null && getArguments().containsKey(KEY_REPORTABLE_ISSUE_INFO)) {
            return getArguments().getParcelable(KEY_REPORTABLE_ISSUE_INFO);
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Asks the model to load organizations right after obtaining it; setViewStrings and
            // setupSupportOptions later read the organization through getOrganization.
            _loginModel = new ViewModelProvider(getActivity()).get(LoginLiveModel.class);
            _loginModel.fetchOrganizations(getContext(), getActivity());
        }
        // Full-screen dialog theme without an action bar.
        int style = DialogFragment.STYLE_NORMAL;
        // DialogFragment ignores setStyle once the dialog exists, so this has to stay in onCreate,
        // before onCreateDialog runs.
        setStyle(style, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before any content is set on the window, which is why
        // this happens here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view fields are assigned before setViewStrings and setupSupportOptions, since both
        // write to them directly.
        View root = inflater.inflate(R.layout.wp_login_support_option_fragment, container, false);
        _titleView = root.findViewById(R.id.wp_support_options_title);
        _textView = root.findViewById(R.id.wp_support_options_text);
        _subtextView = root.findViewById(R.id.wp_support_options_subtext);
        _supportOptionsContainer = root.findViewById(R.id.wp_support_options_container);
        _pseudoStatusBar = root.findViewById(R.id.wp_sudo_status_bar);
        setViewStrings();
        setupSupportOptions();
        // edge-to-edge compatibility
        SystemBarsUtils.applyEdgeToEdgePadding(root, true, false, true, false, Collections.singletonList(SystemInsetsType.System));

        // Short-edges cutout mode lets the window extend into the display cutout area on the short
        // edges, matching the edge-to-edge padding applied to the root.
        if(getDialog() != null && getDialog().getWindow() != null){
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        return root;
    }

    @Override
    public void onStart() {
        // Lifecycle notifications to the AppDynamics agent are sent before delegating to super,
        // here and in onStop, onPause and onResume.
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            //Make the dialog window fill the entire screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //Leave fullscreen mode so the status bar is shown.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The organization's login theme is used when one is found. Otherwise the application
            // default is used, and getDefaultTheme can return null, in which case the status bar
            // is left uncolored and the placeholder view is hidden.
            IPETheme theme = Optional.ofNullable(getOrganization()).<IPETheme>map(org -> org.getLoginTheme(getContext())).orElse(getDefaultTheme());
            // Zero is only a placeholder when there is no theme; that branch hides the pseudo bar
            // and never applies the color.
            int statusBarColor = theme != null ? theme.getBrandedColor(getContext(), IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR) : 0;
            if (theme == null) {
                _pseudoStatusBar.setVisibility(View.GONE);
            } else if (!SystemBarsUtils.isEdgeToEdgeEnabled()) {
                // Without edge-to-edge, the real status bar is tinted directly and the pseudo bar
                // is not needed.
                _pseudoStatusBar.setVisibility(View.GONE);
                //This sets the tint of the status bar
                window.setStatusBarColor(statusBarColor);
            } else {
                // With edge-to-edge, the window draws behind the system bars, the real status bar
                // is made transparent, and the pseudo bar carries the brand color instead.
                window.setDecorFitsSystemWindows(false);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                _pseudoStatusBar.setVisibility(View.VISIBLE);
                _pseudoStatusBar.setBackgroundColor(statusBarColor);
                SystemBarsUtils.configureEdgeToEdgeForPseudoStatusBar(requireContext(), _pseudoStatusBar, theme);
            }
        }
        // The body text is focused when it exists and is visible, otherwise the subtext. The body
        // text is hidden, not null, when there is no issue.
        View toSet = _textView == null || _textView.getVisibility() != View.VISIBLE ? _subtextView : _textView;
        // The event is posted with a delay, so focus lands after the view has been laid out.
        setAccessibilityFocus(toSet);
    }

    /**
     * Returns the default theme
     */
    @Nullable
    private IPETheme getDefaultTheme() {
        // Returns null when the application component is not registered with the provider, which
        // onStart treats as having no theme.
        IApplicationComponentAPI applicationAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationAPI != null) {
            return applicationAPI.getDefaultTheme();
        }
        return null;
    }


    /**
     * Set the accessibility focus.
     * @param view The view to accessibly focus
     */
    private void setAccessibilityFocus(final View view) {
        if (getView() == null) {
            return;
        }
        // Does nothing if the fragment has no view yet; otherwise a focus event is sent to the
        // given view 500 ms later.
        getView().postDelayed(() -> view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED), 500);
    }

    /**
     * Sets the strings to be shown due to the presence (or lack) of the reportable issue.
     */
    private void setViewStrings() {
        // Without an issue the body text is hidden; onStart relies on this visibility to pick the
        // subtext for accessibility focus.
        if (getReportableIssue() == null) {
            _titleView.setText(getResources().getString(R.string.wp_login_get_help_title));
            _textView.setVisibility(View.GONE);
        } else {
            _titleView.setText(getResources().getString(R.string.wp_login_server_error_title));
            _textView.setText(getResources().getString(R.string.wp_login_server_error_text));
        }
        // An empty brand name is substituted when no organization is found, so the subtext format
        // string still gets its argument.
        String brandname = getOrganization() != null ? getOrganization().getPhonebookEntry().getMyChartBrandName() : "";
        _subtextView.setText(getResources().getString(R.string.wp_login_get_help_subtext, brandname));
    }

    /**
     * Populate the feature list and add the appropriate button for each feature.
     */
    private void setupSupportOptions() {
        // Clearing first keeps repeated calls from duplicating buttons, and lets
        // addSupportOptionButton treat the first added child as the top one.
        _supportOptionsContainer.removeAllViews();
        OrganizationLogin org = getOrganization();
        if (org == null || getContext() == null) {
            return;
        }
        // An organization with no configured support features gets buttons built from its
        // phonebook entry instead.
        if (org.getSupportFeatures().isEmpty()) {
            addPhonebookSupportOptions();
            return;
        }
        for (LoginFeature feature : org.getSupportFeatures()) {
            LoginFeature populatedFeature = LoginHelper.populateMissingInfo(getContext(), feature);
            if (populatedFeature.getAppUriType() == LoginFeature.AppUriType.Mail) {
                Map<String, String> params = populatedFeature.getNativeAppUriQueryParameters();
                // A missing parameter defaults to false; see parseBoolean for accepted values.
                boolean shouldTranslateDiagnostic = parseBoolean(params.getOrDefault(KEY_SHOULD_TRANSLATE_DIAGNOSTIC, "false"));
                // For example, a URI of mailto:x with neither parameter becomes mailto:x followed
                // by the encoded subject and body from getStandardEmailInfo.
                if (!params.containsKey("body") && !params.containsKey("subject")) {
                    //If there is no 'body' or 'subject' in the deep link, then add subject and body in Standard email format.
                    String newUri = populatedFeature.getUri() + getStandardEmailInfo();
                    populatedFeature.setUri(newUri);
                }
                // Runs for every mail feature, including those that supplied their own body, so a
                // configured body may contain the placeholder to receive the issue info.
                String updatedUri = populateMnemonic(populatedFeature.getUri(), shouldTranslateDiagnostic);
                populatedFeature.setUri(updatedUri);
            }
            CoreButton button = new CoreButton(requireContext());
            Context ctx = requireContext();
            button.setTone(ButtonTone.NEUTRAL);
            button.setThemeOverride(org.getLoginTheme(ctx));
            String name = populatedFeature.getName();
            if (populatedFeature.getAppUriType() == LoginFeature.AppUriType.Phone) {
                // Phone labels get bidirectional handling so the number keeps its order in
                // right-to-left layouts.
                name = StringUtils.getBidiString(name);
            }
            button.setText(name);
            // The context-based icon is preferred, and the no-argument getIcon is used only when
            // it returns null.
            if (populatedFeature.getIcon(ctx) != null) {
                button.setIcon(populatedFeature.getIcon(ctx), true, null);
            } else {
                button.setIcon(populatedFeature.getIcon(), true, null);
            }
            addSupportOptionButton(button);
            // The listener captures populatedFeature, so the URI rewritten above is the one opened
            // on click.
            InstrumentationCallbacks.setOnClickListenerCalled(button, (view) -> handlePreloginDeeplink(populatedFeature.getUri()));
        }
    }

    /**
     * Adds up to three buttons in a fixed order, FAQ, phone, then email, each only when its
     * phonebook value is non-null.
     */
    private void addPhonebookSupportOptions() {
        OrganizationLogin org = getOrganization();
        Context ctx = getContext();
        if(org == null || ctx == null) {
            return;
        }
        String faqUrl = org.getPhonebookEntry().getFaqUrl();
        if (faqUrl != null) {
            // The FAQ address is appended as given, without URL encoding, as the url parameter of
            // the internal web view link.
            String uri = "epichttp://internalwebview?url=" + faqUrl;
            LoginFeature feature = new LoginFeature(uri);
            feature = LoginHelper.populateMissingInfoForFAQ(ctx, feature);
            addSupportOptionFromUri(feature);
        }
        String supportPhoneNumber = org.getPhonebookEntry().getSupportPhoneNumber();
        if (supportPhoneNumber != null) {
            String uri = "epichttp://nativeapp?androidappuri=tel:" + supportPhoneNumber;
            LoginFeature feature = new LoginFeature(uri);
            feature = LoginHelper.populateMissingInfoForPhone(ctx, feature);
            addSupportOptionFromUri(feature);
        }
        String supportEmail = org.getPhonebookEntry().getSupportEmailAddress();
        if (supportEmail != null) {
            // Subject and body are joined with the encoded forms of ? and &, which keeps them
            // inside the androidappuri value instead of starting new parameters of the outer URI.
            String uri = "epichttp://nativeapp?androidappuri=mailto:" + supportEmail + getStandardEmailSubject() + getStandardEmailBody();
            LoginFeature feature = new LoginFeature(uri);
            feature = LoginHelper.populateMissingInfoForMail(ctx, feature);
            addSupportOptionFromUri(feature);
        }
    }

    /**
     * add a new button to the support options container
     * @param feature the feature the button is to service
     */
    private void addSupportOptionFromUri(final LoginFeature feature) {
        // Re-checks organization and context because the button needs both for its theme and
        // label.
        OrganizationLogin org = getOrganization();
        Context ctx = getContext();
        if (org == null || ctx == null) {
            return;
        }
        LoginHelper.populateMissingInfo(ctx, feature);
        CoreButton button = new CoreButton(requireContext());
        button.setThemeOverride(org.getLoginTheme(requireContext()));
        button.setTone(ButtonTone.NEUTRAL);
        button.setText(feature.getName());
        button.setIcon(feature.getIcon(),true, null);
        addSupportOptionButton(button);
        InstrumentationCallbacks.setOnClickListenerCalled(button, (view) -> handlePreloginDeeplink(feature.getUri()));
    }

    private void addSupportOptionButton(View button) {
        int sidePadding = getResources().getDimensionPixelSize(R.dimen.wp_login_button_margin);
        int topPadding = getResources().getDimensionPixelSize(R.dimen.wp_login_button_spacing);
        // Only gaps between buttons get spacing: the first button has a zero top margin, and each
        // later one gets the spacing dimension.
        if (_supportOptionsContainer.getChildCount() == 0) {
            topPadding = 0;
        }
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(sidePadding, topPadding, sidePadding, 0);

        _supportOptionsContainer.addView(button, layoutParams);
    }

    private String populateMnemonic(String uri, boolean shouldTranslate) {
        // Every occurrence of the placeholder is replaced with the issue info from
        // issueInfoMnemonic, translated when shouldTranslate is true.
        return uri.replaceAll(mnemonic, SupportOptionsFragmentKt.issueInfoMnemonic(this, shouldTranslate));
    }

    /**
     * Get the URL-encoded email subject, prefixed with %3Fsubject=
     */
    private String getStandardEmailSubject() {
        // With an issue, the subject becomes the help subject followed by " - " and the
        // server-error subject, and the whole string is URL-encoded as UTF-8.
        ReportableIssue _reportableIssue = getReportableIssue();
        String postFix = "";
        if (_reportableIssue != null) {
            String ErrorTitle = getResources().getString(R.string.wp_login_server_error_email_subject);
            postFix = " - " + ErrorTitle;
        }
        // Any exception, including a null organization being dereferenced, is printed and leads to
        // an empty subject, so callers still append a body.
        try {
            OrganizationLogin org = getOrganization();
            String subject = org.getPhonebookEntry().getMyChartBrandName();
            return "%3Fsubject=" + URLEncoder.encode(getResources().getString(R.string.wp_login_email_help_subject,
                    subject) + postFix, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Get the email body, prefixed with %26body=
     */
    private String getStandardEmailBody() {
        // Unlike the subject, the body is not URL-encoded here and always uses the untranslated
        // issue info.
        return "%26body=" + SupportOptionsFragmentKt.issueInfoMnemonic(this, false);
    }


    /**
     * Get EmailSubject+EmailBody in standard email format
     */
    private String getStandardEmailInfo() {
        // Subject comes first because it carries the encoded ? that starts the mail query; the
        // body follows with its encoded &.
        String emailOutput = getStandardEmailSubject();
        emailOutput += getStandardEmailBody();
        return emailOutput;
    }

    private void handlePreloginDeeplink(String uri) {
        // The organization is looked up again at click time and passed with the URI to the
        // deep-link manager.
        PreloginDeeplinkManager.handleDeeplink(getActivity(), getOrganization(), uri);
    }

    /**
     * Null or blank gives false, "1" gives true, and anything else follows Boolean.parseBoolean,
     * so "TRUE" gives true while "yes" or "0" gives false.
     */
    private static boolean parseBoolean(String shouldTranslateDiagnostic) {
        if (StringUtils.isNullOrWhiteSpace(shouldTranslateDiagnostic)) {
            return false;
        }
        else if (shouldTranslateDiagnostic.equals("1")) {
            return true;
        }
        else {
            return Boolean.parseBoolean(shouldTranslateDiagnostic);
        }
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }
}
