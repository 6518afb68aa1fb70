/*
 * Shows a centered, tinted info icon that opens patient education for an inline education source.
 * setInlineEducationSource first checks the security point for the source's context and patient,
 * then binds the view to either a fragment or an activity, clearing the other. A click shows a
 * LoadingDialog and builds a ContextDictionary. It then calls the encounter or patient variant of
 * the education link service, and on success dismisses the dialog. Next it shows a failure toast,
 * opens the internal browser, or shows an ExternalJumpDialogFragment whose weakly held listener
 * starts an ACTION_VIEW intent. _showingLoading is shared with the loading dialog callbacks: once
 * the user dismisses or cancels the dialog, a later success result is dropped.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.inlineeducation.GeneratedInlineEducationWebServiceAPI;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.mychartweb.ExternalJumpDialogFragment;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Designed to provide a consistent representation of an Inline Education element within a Patient Engagement fragment.
 */
public class InlineEducationView extends FrameLayout implements LoadingDialog.LoadingDialogListener {

    private IInlineEducationSource _source;
    /**
     * At most one of these two host fields is set, because each setInlineEducationSource overload
     * nulls the other.
     */
    private FragmentActivity _parentActivity;
    private Fragment _parentFragment;
    private ImageView _infoButton;
    /**
     * True from a click until the loading dialog reports dismiss or cancel; the success handler
     * ignores results while it is false.
     */
    private boolean _showingLoading;
    private PatientContext _patientContext;
    private EncounterContext _encounterContext;
    private IComponentHost _componentHost;

    /**
     * Used as both width and height of the info icon after conversion to pixels in setupView.
     */
    private final int INITIAL_IMAGE_WIDTH = 25; // in DP

    public InlineEducationView(Context context) {
        super(context);
        setupView(context);
    }

    /**
     * Set the information for the associated link that this InlineEducationView is representing.
     *
     * @param source                    Inline Education Source for the associated link
     * @param patientContext            The current Patient Context
     * @param encounterContext          The current Encounter Context
     * @param parentFragment            The Fragment holding this View.
     * @return true if the configuration successfully sets up the InlineEducationView, false otherwise.
     */
    public boolean setInlineEducationSource(@NonNull IInlineEducationSource source, IComponentHost host, @NonNull PatientContext patientContext, EncounterContext encounterContext, Fragment parentFragment) {
        // On failure nothing is stored, so a view with no earlier successful call still has a null
        // source; the click handler and setImageTint need a prior successful call.
        if(!InlineEducationContextProvider.hasSecurityPointForContext(source.getInlineEducationContext(), patientContext.getPatient())){
            return false;
        }
        this._source = source;
        this._componentHost = host;
        this._patientContext = patientContext;
        this._encounterContext = encounterContext;
        _parentFragment = parentFragment;
        // Clearing the activity makes the fragment and package manager lookups and the failure
        // toast follow the fragment path.
        _parentActivity = null;

        // Must run after _patientContext is assigned, since the tint is read from its
        // organization's theme.
        setImageTint();
        setAccessibilityContent();
        return true;
    }

    public InlineEducationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupView(context);
    }

    public InlineEducationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupView(context);
    }

    public InlineEducationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setupView(context);
    }

    /**
     * Set the information for the associated link that this InlineEducationView is representing.
     *
     * @param source                    Inline Education Source for the associated link
     * @param patientContext            The current Patient Context
     * @param encounterContext          The current Encounter Context
     * @param parentActivity            The FragmentActivity holding this View.
     * @return true if the configuration successfully sets up the InlineEducationView, false otherwise.
     */
    public boolean setInlineEducationSource(@NonNull IInlineEducationSource source, IComponentHost host,
                                            @NonNull PatientContext patientContext,
                                            @Nullable EncounterContext encounterContext, FragmentActivity parentActivity) {

        if(!InlineEducationContextProvider.hasSecurityPointForContext(source.getInlineEducationContext(), patientContext.getPatient())){
            return false;
        }
        this._source = source;
        this._componentHost = host;
        this._patientContext = patientContext;
        this._encounterContext = encounterContext;
        _parentActivity = parentActivity;
        // Clearing the fragment makes every host lookup fall through to the activity.
        _parentFragment = null;

        setImageTint();
        setAccessibilityContent();
        return true;
    }

    private void runExtensibilityLinkService(PatientContext pc,
                                             EncounterContext ec,
                                             InlineEducationView.ContextDictionary cd,
                                             OnWebServiceCompleteListener<WebUrl> wsl,
                                             OnWebServiceErrorListener errorListener) {
        // The encounter variant also sends the encounter's CSN and UCI; the click handler has
        // already failed early when the context holds no encounter, so getEncounter is non-null
        // here.
        if(ec != null){
            GeneratedInlineEducationWebServiceAPI.getApi()
                    .getInlineEducationLinkEncounterContext(ec)
                    .addParameter("InlineEducationType", _source.getInlineEducationContext().getValue())
                    .addParameter("ContextDictionary", InlineEducationView.ContextDictionary.contextListOf(cd))
                    .addParameter("NowEncounterCSN", ec.getEncounter().getIdentifier())
                    .addParameter("NowEncounterUCI", ec.getEncounter().getUniversalIdentifier())
                    .setCompleteListener(wsl)
                    .setErrorListener(errorListener)
                    .run();
        }
        else { //PatientContext
            // Without an encounter context only the education type and context dictionary are
            // sent, scoped to the patient context.
            GeneratedInlineEducationWebServiceAPI.getApi()
                    .getInlineEducationLinkPatientContext(pc)
                    .addParameter("InlineEducationType", _source.getInlineEducationContext().getValue())
                    .addParameter("ContextDictionary", InlineEducationView.ContextDictionary.contextListOf(cd))
                    .setCompleteListener(wsl)
                    .setErrorListener(errorListener)
                    .run();
        }
    }

    /**
     * Shows the toast through whichever host is bound; when neither is bound nothing is shown.
     */
    private void onEducationLinkFailure() {
        if (_parentFragment != null) {
            Toast.makeText(_parentFragment.getContext(), R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        } else if(_parentActivity != null) {
            Toast.makeText(_parentActivity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    private void setupView(Context context) {
        int imgSizePx = (int) UiUtil.convertDPtoPX(context, INITIAL_IMAGE_WIDTH);
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(imgSizePx, imgSizePx);
        vlp.gravity = Gravity.CENTER;
        _infoButton = new ImageView(context);
        _infoButton.setLayoutParams(vlp);
        _infoButton.setImageResource(R.drawable.info_button);
        addView(_infoButton);
    }

    private void setAccessibilityContent() {
        String accessibilityText = null;
        // Contexts not listed here fall to the default and leave the content description null.
        switch(_source.getInlineEducationContext()) {
            case DIAGNOSES:
            case KEYWORD_DIAGNOSES:
                accessibilityText = getContext().getString(R.string.wp_inline_education_view_diagnosis);
                break;
            case MEDICATIONS:
                accessibilityText = getContext().getString(R.string.wp_inline_education_view_medication);
                break;
            case LAB_RESULTS:
            case KEYWORD_LAB_RESULTS:
                accessibilityText = getContext().getString(R.string.wp_inline_education_view_test_result);
                break;
            case ORP_PROCEDURES:
            case EAP_PROCEDURES:
                accessibilityText = getContext().getString(R.string.wp_inline_education_view_procedure);
                break;
            case ALLERGIES:
                accessibilityText = getContext().getString(R.string.wp_inline_education_view_allergy);
                break;
            case IMMUNIZATIONS:
                accessibilityText = getContext().getString(R.string.wp_inline_education_view_immunization);
                break;
            default:
                break;
        }

        _infoButton.setContentDescription(accessibilityText);
        // The button role is applied whatever the description turned out to be.
        AccessibilityUtil.setAccessibilityRole(_infoButton, AccessibilityUtil.Role.BUTTON);
    }

    public String getAccessibilityText() {
        return _infoButton.getContentDescription().toString();
    }

    public FragmentActivity getParentActivity() {
        return _parentActivity;
    }

    public Fragment getParentFragment() {
        return _parentFragment;
    }

    /**
     * A listener for delivering callbacks to the launching fragments for the external application to be launched.
     */
    public static class InlineEducationViewDiaglogListener implements ExternalJumpDialogFragment.Listener {

        /**
         * Held weakly so the dialog listener does not keep the view alive; onYesClicked does
         * nothing once the view has been collected.
         */
        private final WeakReference<InlineEducationView> _inlineEducationView;

        /**
         * Creates a InlineEducationViewDialogListener capable of delivering events for the specified InlineEducationView.
         * A WeakReference is used to hold the InlineEducationView and prevent it from leaking.
         *
         * @param inlineEducationView The InlineEducationView to deliver events for.
         */
        public InlineEducationViewDiaglogListener(InlineEducationView inlineEducationView) {
            _inlineEducationView = new WeakReference<>(inlineEducationView);
        }

        @Override
        public void onYesClicked(ExternalJumpDialogFragment.Action action, Uri externalUri,
                                 FileDownloadArgs externalDownloadArgs) {
            InlineEducationView inlineEducationView = _inlineEducationView.get();
            if (inlineEducationView == null) {
                return;
            }

            Fragment parentFragment = inlineEducationView.getParentFragment();
            Context parentActivity = inlineEducationView.getParentActivity();

            if (externalUri != null) {
                // Passes if any host lookup returns non-null, but the launch below only tries the
                // fragment's activity and then the parent activity, so the intent may still go
                // unsent.
                if ((parentFragment != null) || (getFragmentManagerOf(inlineEducationView) != null)
                        || (parentActivity != null) || getPackageManagerOf(inlineEducationView) != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, externalUri);
                    // NEW_TASK plus read and write grants let the receiving app open the URI from
                    // the returned URL.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    try {
                        if ((parentFragment != null) && (parentFragment.getActivity() != null)) {
                            parentFragment.getActivity().startActivity(intent);
                        } else if (parentActivity != null) {
                            parentActivity.startActivity(intent);
                        }
                    } catch (Exception activityNotFoundException) {
                        if ((parentFragment != null) && (parentFragment.getActivity() != null)) {
                            Toast.makeText(parentFragment.getActivity(), R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
                        } else if (parentActivity != null) {
                            Toast.makeText(parentActivity, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
                        }
                    }

                }
            }
        }

        @Override
        public void onNoClicked(Uri externalUri) {

        }
    }

    //region LoadingDialogListener implementation
    @Override
    public void onPositiveDialogClicked() { }

    @Override
    public void onNegativeDialogClicked() { }

    /**
     * Clearing the flag makes a service result that arrives later be ignored.
     */
    @Override
    public void onDialogDismiss() { _showingLoading = false;}

    @Override
    public void onDialogCanceled() { _showingLoading = false;}
    //endregion

    /**
     * Method to handle a click on a InlineEducationView.
     */
    public void onInlineEducationViewClick() {
        // Requires a prior successful setInlineEducationSource, since _source is dereferenced
        // before any check.
        String iniType = _source.getInlineEducationContext().getINI();
        String iniTypeID = _source.getInlineEducationContextID();

        // An encounter context without an encounter cannot supply the encounter identifiers, so
        // the click fails with a toast before any dialog or request.
        if(_encounterContext != null && _encounterContext.getEncounter() == null) {
            onEducationLinkFailure();
            return;
        }

        FragmentManager fragmentManager;
        // When bound to a fragment whose manager is null, the activity branch cannot apply because
        // the activity was cleared, so the click returns without feedback.
        if ((_parentFragment != null) && (_parentFragment.getFragmentManager() != null)) {
            fragmentManager = _parentFragment.getFragmentManager();
        } else if (_parentActivity != null) {
            fragmentManager = _parentActivity.getSupportFragmentManager();
        } else {
            return;
        }

        // The flag is set right after the dialog is shown, so the dialog callbacks can clear it if
        // the user closes the dialog before the response arrives.
        LoadingDialog.showLoadingIndicator(fragmentManager, this);
        _showingLoading = true;

        InlineEducationView.ContextDictionary cd = new InlineEducationView.ContextDictionary();
        // The INI item is always added; its key is the INI prefix plus the type, so a type of ABC
        // yields the name EducationKeyINI^ABC with the context ID as value.
        ContextDictionary.addIniContext(cd, iniType, iniTypeID);

        // The search term is added only when it has visible text.
        if(!StringUtils.isNullOrWhiteSpace(_source.getInlineEducationSearchTerm())) {
            ContextDictionary.addSearchTerm(cd, _source.getInlineEducationSearchTerm());
        }

        runExtensibilityLinkService(_patientContext, _encounterContext, cd, new OnWebServiceCompleteListener<WebUrl>() {
            @Override
            public void onWebServiceComplete(WebUrl url) {
                // Skips the whole result when the user already closed the loading dialog.
                if (_showingLoading) {
                    LoadingDialog.dismissLoadingIndicator(fragmentManager);
                    // An invalid URL shows the failure toast; a URL for which the allowed-host
                    // check returns false opens in the internal browser; otherwise the user is
                    // asked to confirm launching an external app.
                    if (!url.hasValidUrl()) {
                        failEducationLink(InlineEducationView.this);
                    } else if (!WebUtil.applicationShouldHandleUrlWithAllowedHosts(url.getUrl(), url.getAllowedHosts())) {
                        WebUtil.launchInternalBrowser(getContext(), url.getUrl(), null);
                    } else {
                        ExternalJumpDialogFragment dialogFragment = ExternalJumpDialogFragment.newInstance(ExternalJumpDialogFragment.Action.LAUNCH_APP, url.getUri(), null);
                        dialogFragment.setListener(new InlineEducationViewDiaglogListener(InlineEducationView.this));
                        // The target fragment is set only for fragment-bound views, and the dialog
                        // is shown only when a fragment manager can be found.
                        if (getParentFragmentOf(InlineEducationView.this) != null) {
                            dialogFragment.setTargetFragment(getParentFragmentOf(InlineEducationView.this), 0);
                        }
                        if (getFragmentManagerOf(InlineEducationView.this) != null) {
                            dialogFragment.show(getFragmentManagerOf(InlineEducationView.this), null);
                        }
                    }
                }

            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // The error path dismisses and toasts without checking the loading flag, unlike
                // the success path.
                LoadingDialog.dismissLoadingIndicator(fragmentManager);
                failEducationLink(InlineEducationView.this);
            }
        });
    }

    /** Method to set the color on the info button image */
    public void setImageTint() {
        // Uses the organization theme's branded link color when both organization and theme exist,
        // otherwise gray.
        if (_patientContext.getOrganization() != null && _patientContext.getOrganization().getTheme() != null) {
            _infoButton.setColorFilter(_patientContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.LINK_COLOR));
        } else {
            _infoButton.setColorFilter(Color.GRAY);
        }
    }

    /**
     * Class which serializes the search term and education IDs to be sent across network as JSON.
     */
    public static class ContextDictionary {

        /**
         * Items keep insertion order and are sent as a list of Type, Name and Value objects.
         */
        private final List<ContextDictionary.ContextItem> _contextList = new ArrayList<>();

        private void addH2GSearchTermContextItem(String h2gSearchTerm) {
            addContextItem(EDUCATION_SEARCH_IDENTIFIER, h2gSearchTerm);
        }

        private void addIniContextItem(String iniType, String dataId) {
            // The INI identifier ends in a caret, so the key is the identifier followed directly
            // by the INI type.
            String key = EDUCATION_INI_IDENTIFIER + iniType;
            addContextItem(key, dataId);
        }

        private void addContextItem(String key, String value){
            InlineEducationView.ContextDictionary.ContextItem comp = new InlineEducationView.ContextDictionary.ContextItem(CONTEXT_ITEM_VARIABLE_TYPE, key, value);
            _contextList.add(comp);
        }

        public static void addSearchTerm(ContextDictionary cd, String h2gSearchTerm) {
            cd.addH2GSearchTermContextItem(h2gSearchTerm);
        }

        public static void addIniContext(ContextDictionary cd, String iniType, String dataId) {
            cd.addIniContextItem(iniType, dataId);
        }

        private List<InlineEducationView.ContextDictionary.ContextItem> getContextList() {
            return _contextList;
        }

        /**
         * Returns the internal list itself, not a copy, as a raw List for use as a request
         * parameter.
         */
        public static List contextListOf(ContextDictionary cd) {
            return cd.getContextList();
        }

        /**
         * Class which serialized the individual context value to be sent across network as
         * JSON.
         */
        public class ContextItem {

            /**
             * Type is always CONTEXT_ITEM_VARIABLE_TYPE, Name is the built key, and Value is the
             * context ID or search term; the SerializedName values set the JSON keys.
             */
            @SerializedName("Type")
            private String _type;
            @SerializedName("Name")
            private String _name;
            @SerializedName("Value")
            private String _value;

            private ContextItem(String type, String name, String value) {
                this._type = type;
                this._name = name;
                this._value = value;
            }
        }

        private static final String EDUCATION_SEARCH_IDENTIFIER = "EducationSearchKeyword";
        private static final String EDUCATION_INI_IDENTIFIER = "EducationKeyINI^";
        private static final String CONTEXT_ITEM_VARIABLE_TYPE = "1";
    }

    /** Returns true if the education view is currently loading the education URL into the view. */
    public static boolean isShowingLoading(InlineEducationView view) {
        // These static accessors let the nested listener and the anonymous service callbacks reach
        // the view's private state and helpers.
        return view._showingLoading;
    }

    /** Returns the parent fragment this view is attached to or null if non exists. */
    public static Fragment getParentFragmentOf(InlineEducationView view) {
        return view._parentFragment;
    }

    /** Returns the fragment manager associated with the view or null if none exists. */
    public static FragmentManager getFragmentManagerOf(InlineEducationView view) {
        return view.getFragmentManager();
    }

    /** Returns the package manager for the view and fragment its held in or null if none exists. */
    public static PackageManager getPackageManagerOf(InlineEducationView view) {
        return view.getPackageManager();
    }

    /** Shows the education link failure message. */
    public static void failEducationLink(InlineEducationView view) {
        view.onEducationLinkFailure();
    }

    /**
     * A bound fragment's manager is returned even when it is null, with no fall back to the
     * activity.
     */
    private FragmentManager getFragmentManager() {
        if(_parentFragment != null) {
            return _parentFragment.getFragmentManager();
        }
        else {
            if(_parentActivity != null) {
                return _parentActivity.getSupportFragmentManager();
            }
            else {
                return null;
            }
        }
    }

    /**
     * The fragment path needs the fragment to be attached to an activity; if it is not, the
     * activity branch is tried, and that field is null for fragment-bound views, so null is
     * returned.
     */
    private PackageManager getPackageManager() {
        if(_parentFragment != null && _parentFragment.getActivity() != null) {
            return _parentFragment.getActivity().getPackageManager();
        }
        else {
            if(_parentActivity != null) {
                return _parentActivity.getPackageManager();
            }
            else {
                return null;
            }
        }
    }
}
