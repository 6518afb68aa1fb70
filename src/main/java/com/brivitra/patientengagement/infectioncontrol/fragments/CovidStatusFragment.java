/*
 * Shows one patient's COVID status by observing a status LiveData from an activity-scoped
 * CovidStatusSource and rebuilding a CovidStatusView in the details holder each time a value
 * arrives. The view calls back through CovidStatusListener to open test results, screenings,
 * links, the barcode screen, the share dialog and the prelogin toggle dialog. Child screens are
 * launched through the IComponentHost captured in onAttach. The PDF path runs openCovidRecord,
 * downloadCovidPdf, onPdfResponse and then handlePdfInfo, which polls once a second while the
 * server is still generating the document. Onboarding and token changes end in clearStatus, which
 * blanks the cached status and asks the view model for a fresh one.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPdfInfo;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusSource;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidPDFResponse;
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils;
import com.brivitra.patientengagement.infectioncontrol.views.CovidStatusView;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Displays the patient's COVID status.
 * Hosts the CovidStatusView in lieu of a normal view
 */
public class CovidStatusFragment extends Fragment implements Observer<CovidStatus>, CovidStatusListener, IOnboardingListener,
        IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener, IRemoteOrganizationSupport {

    /**
     * Local broadcast action that covidEnabledReceiver listens for; it is package-visible and
     * static so other code in this package can send it without an instance.
     */
    static String enableCovidAction = "CovidStatusFragment.ACTION_ENABLE_COVID_19";
    /**
     * Set in onAttach only when the host activity implements IComponentHost, otherwise it stays
     * null; every child fragment and alert launch goes through it.
     */
    private IComponentHost componentHost;
    /**
     * loadingView is shown for the initial load and for refreshes; loadingFrame is shown with it
     * only during a PDF download, and showLoading/hideLoading act only when both were found in the
     * layout.
     */
    private View loadingView;
    private FrameLayout loadingFrame;
    private PatientContext patientContext;
    private String title;
    private View errorView;
    private ViewGroup detailsHolder;
    private IPETheme theme;
    /**
     * Latest status from the view model; null between clearStatus and the next emission, and
     * whenever the load yields no status, in which case updateView shows the error text.
     */
    private CovidStatus covidStatus;
    /**
     * Recomputed in updateView on every bind and read by showShareDialog to decide whether the
     * wallet export button is offered.
     */
    private boolean showWalletExport;
    /**
     * Obtained from the activity's ViewModelProvider in onViewCreated, so it is shared with other
     * fragments of the same activity and outlives this fragment's view.
     */
    private CovidStatusSource viewModel;
    /**
     * Number of PDF polls made while the server reports the document is still generating; reset in
     * onCreate and by openCovidRecord before each fresh download.
     */
    private int retryCount;
    /**
     * isInitialLoad, wasCovidEnabled and isNewlyEnabled together let onChanged detect a switch
     * from not-pending to pending that happens after the first emission.
     */
    private boolean isInitialLoad = true;
    private boolean wasCovidEnabled = false;
    private boolean isNewlyEnabled = false;
    /**
     * Set true by launchOnboardingWithToast and false by launchOnboardingSilently;
     * onboardingDismissed reads it to decide whether a non-enabled dismissal shows a toast.
     */
    private boolean shouldShowDismissedToast = true;
    /**
     * Replaced with a new instance on every updateView; onSuccess and onToggleOffConfirmed change
     * its preview switch, so they expect a status to have been bound first.
     */
    private CovidStatusView covidStatusView;

    /**
     * Reloads the status when a questionnaire is completed.
     */
    private final BroadcastReceiver questionnaireCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forces a full reload through the view model; the new status arrives later through
            // onChanged.
            clearStatus();
        }
    };

    /**
     * This will subscribe to the covid 19 enable action broadcast
     */
    private final BroadcastReceiver covidEnabledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Treated the same as the onboarding screen closing with COVID enabled: a prelogin
            // token is requested and the status is reloaded.
            onboardingDismissed(true);
        }
    };

    /**
     * This static builder creates a fragment with the specified patient context and title
     *
     * @param context   The patient context
     * @param pageTitle The title of this fragment when it fully launches
     * @return A new fragment
     */
    public static CovidStatusFragment newInstance(PatientContext context, String pageTitle) {
        CovidStatusFragment fragment = new CovidStatusFragment();
        Bundle args = new Bundle();
        // These literal keys must match the ones read back in onCreate, or the fragment starts
        // with no patient context and no title.
        args.putParcelable(".infectioncontrol.CovidStatusFragment.KEY_PATIENT_CONTEXT", context);
        args.putString(".infectioncontrol.CovidStatusFragment.KEY_TITLE", pageTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getContext() here is the host activity; when it does not implement IComponentHost,
        // componentHost stays null.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is only read when the patient context key is present, so an argument bundle
        // without it leaves both fields null.
        if (getArguments() != null && getArguments().containsKey(".infectioncontrol.CovidStatusFragment.KEY_PATIENT_CONTEXT")) {
            patientContext = getArguments().getParcelable(".infectioncontrol.CovidStatusFragment.KEY_PATIENT_CONTEXT");
            title = getArguments().getString(".infectioncontrol.CovidStatusFragment.KEY_TITLE");
            retryCount = 0;
        }
        // Receivers are registered here and unregistered in onDestroy, so they stay active across
        // view recreation, for example while the fragment sits on the back stack.
        Optional.ofNullable(getContext()).ifPresent(this::registerReceivers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must supply the loading, loading frame, error text and details holder ids
        // looked up in onViewCreated.
        return inflater.inflate(R.layout.covid_status_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate; it is skipped when the fragment is no longer
        // attached to a context.
        Optional.ofNullable(getContext()).ifPresent(this::unregisterReceivers);
        super.onDestroy();
    }

    @Override
    public void onError(String message) {
        // Failure callback of createRestrictedAccessToken; the passed message is not displayed,
        // and the long toast is formatted with the organization's custom COVID activity title.
        ToastUtil.makeText(getContext(), getString(
                R.string.wp_infection_control_prelogin_onboarding_dismissed_toast,
                ContextProvider.get().getContext().getOrganization().getCustomString(getContext(),
                                IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE)),
                Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onPause() {
        // The instrumentation hooks are called first in each lifecycle override so the monitoring
        // library sees every transition.
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
        // The host activity's support action bar is made visible again each time the fragment
        // resumes; other hosts are left alone.
        if (getContext() != null && getContext() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getContext();
            if (activity != null && activity.getSupportActionBar() != null)
                activity.getSupportActionBar().show();
        }
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
        // Rebuilds the status view from the cached status whenever the fragment starts; with no
        // cached status the next onChanged does the first bind.
        if (covidStatus != null) {
            updateView();
        }
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    @Override
    public void onSuccess() {
        // Success callback of createRestrictedAccessToken: a short toast confirms prelogin access,
        // then the preview switch in the bound status view is checked to match.
        ToastUtil.makeText(getContext(),
                getString(R.string.wp_infection_control_prelogin_covid_enabled),
                Toast.LENGTH_SHORT)
                .show();
        covidStatusView.setPreviewChecked(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title from the arguments replaces the activity title only when it has visible text.
        if (getActivity() != null && !StringUtils.isNullOrWhiteSpace(title)) {
            getActivity().setTitle(title);
        }
        loadingView = view.findViewById(R.id.wp_covid_status_loadingview);
        loadingFrame = view.findViewById(R.id.wp_covid_status_loading_frame);
        errorView = view.findViewById(R.id.wp_covid_status_errortext);
        detailsHolder = view.findViewById(R.id.wp_covid_status_details_holder);
        // Starts in the loading state with the details hidden; updateView flips both once the
        // first status arrives.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (detailsHolder != null) {
            detailsHolder.setVisibility(View.GONE);
        }
        // Without a theme for the current organization the details holder keeps the layout's
        // background.
        theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            detailsHolder.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        }
        // Scoped to the activity rather than this fragment, so an already loaded status survives
        // this fragment being recreated.
        viewModel = new ViewModelProvider(getActivity()).get(CovidStatusSource.class);
        // Observing with the view lifecycle owner stops delivery when the view is destroyed, and a
        // newly created view gets the latest value again when it becomes active.
        viewModel.loadStatus(patientContext, TokenType.Default).observe(getViewLifecycleOwner(), this);
    }

    /**
     * Unregisters broadcasts for the lifetime of the view
     *
     * @param context The context of the calling element
     */
    private void unregisterReceivers(Context context) {
        BroadcastManager.unregisterReceiver(context, questionnaireCompleteReceiver);
        BroadcastManager.unregisterReceiver(context, covidEnabledReceiver);
    }

    /**
     * This method handles opening the patient's static pdf in mychart
     *
     * @param dcsId The document id of the PDF to open
     */
    private void openPdfDeepLink(String dcsId) {
        // Does nothing when detached or when the deep link component is not registered;
        // covidStatus must be non-null because its vaccine organization info is read below.
        if (getContext() != null) {
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkComponentAPI != null) {
                // Create the HttpParamsMap and set the needed parameters
                HashMap<String, String> httpParamsMap = new HashMap<>();
                httpParamsMap.put("dcsId", dcsId);
                // The attachment link needs the document id plus the file extension so the PDF is
                // opened as an attachment.
                httpParamsMap.put("dcsExt", "PDF");

                // The organization id is added only for an external vaccine status organization,
                // so local documents are opened in the current organization.
                if (covidStatus.getVaccineStatusOrganizationInfo() != null && covidStatus.getVaccineStatusOrganizationInfo().isExternal()) {
                    httpParamsMap.put("org", covidStatus.getVaccineStatusOrganizationInfo().getOrganizationID());
                }

                // Construct the Epic-http deep link using the httpParamsMap.
                String deeplink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.OPEN_ATTACHMENT, httpParamsMap).getUrl();
                // Create the OtherParamsMap ans set the needed parameters
                Map<DeepLinkParam, Serializable> otherParamsMap = new HashMap<>();
                if (patientContext.getPatient() != null) {
                    // The patient identifier lets the deep link handler switch to this patient,
                    // which the SwitchPersonContext option below requests.
                    otherParamsMap.put(DeepLinkParam.WprId, patientContext.getPatient().getIdentifier());
                }
                // Create a set of options and include the SwitchPersonContext option.
                Set<DeepLinkOption> options = new HashSet<>();
                options.add(DeepLinkOption.SwitchPersonContext);

                // Call the deepLinkComponentAPI execute method with the deeplink url, otherParamsMap and options.
                deepLinkComponentAPI.execute(getContext(), deeplink, otherParamsMap, options);
            }
        }
    }

    @Override
    public void launchOnboardingWithToast() {
        // Set before the null check, so a later non-enabled dismissal shows the toast even if this
        // launch did not happen.
        shouldShowDismissedToast = true;
        CovidOnboardingStatusPreviewFragment onboarding = CovidOnboardingStatusPreviewFragment.create(patientContext);
        // create can return null, in which case no onboarding screen is launched.
        if (onboarding == null) {
            return;
        }
        componentHost.launchComponentFragment(onboarding, NavigationType.NEW_WORKFLOW);
    }

    @Override
    public void onChanged(CovidStatus covidStatus) {
        // Example: the first emission has a pending patient update, so isInitialLoad keeps
        // isNewlyEnabled false and wasCovidEnabled becomes true; if a later emission goes from no
        // pending update to a pending one, isNewlyEnabled becomes true for that bind only.
        this.covidStatus = covidStatus;
        isNewlyEnabled = false;
        // A null status leaves wasCovidEnabled unchanged and only resets isNewlyEnabled, so the
        // comparison resumes with the next non-null value.
        if (covidStatus != null) {
            if (!isInitialLoad && !wasCovidEnabled && covidStatus.hasPendingPatientUpdate()) {
                isNewlyEnabled = true;
            } else {
                isNewlyEnabled = false;
            }
            this.wasCovidEnabled = this.covidStatus.hasPendingPatientUpdate();
        }
        // The view is rebuilt before the home feed is told its data is stale, and this runs for
        // every emission, null included.
        updateView();
        IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        Context context = getContext();
        if (context != null && homePageComponentAPI != null) {
            homePageComponentAPI.notifyFeedInvalidated(context);
        }
        // Cleared only after the first emission has been fully handled, so that emission can never
        // be marked as newly enabled.
        isInitialLoad = false;
    }

    private void onDownloadRecordChosen(DialogInterface dialog, int which) {
        // Opens the cached PDF when one is known, otherwise starts a download.
        openCovidRecord();
    }

    /**
     * Registers receivers for the entire lifetime of the view
     *
     * @param context The context of the calling element
     */
    private void registerReceivers(Context context) {
        // Set up the broadcast receiver to respond to a questionnaire complete event
        BroadcastManager.registerLocalReceiver(context, questionnaireCompleteReceiver,
                "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE");
        // Set up the broadcast receiver to respond to enabling covid 19
        BroadcastManager.registerLocalReceiver(context, covidEnabledReceiver,
                enableCovidAction);
    }

    /**
     * Completion listener for the PDF web service; a null response is dropped here and only a
     * non-null one reaches handlePdfInfo.
     */
    private void onPdfResponse(GetCovidPDFResponse response) {
        if (response != null) {
            handlePdfInfo(response.getCovidPdfInfo());
        }
    }

    private void onPdfError(WebServiceFailedException exception) {
        // getString needs an attached fragment, so the error is dropped once detached.
        if (getContext() == null) {
            return;
        }
        showErrorMessage(getString(R.string.wp_infection_control_download_failed));
    }

    /**
     * This method handles the response of the PDF download request
     *
     * @param pdfInfo the pdf info, where exceptional response will result in null data
     */
    private void handlePdfInfo(CovidPdfInfo pdfInfo) {
        // Called from the web service callback, which can arrive after the fragment has detached.
        if (getContext() == null) {
            return;
        }
        if (pdfInfo == null) {
            showErrorMessage(getString(R.string.wp_infection_control_download_failed));
            return;
        }
        // DocumentGenerated opens the document, GeneratingDocument schedules another poll, and any
        // other status is reported as a failed download.
        switch (pdfInfo.getDocumentStatus()) {
            case DocumentGenerated:
                if (StringUtils.isNullOrWhiteSpace(pdfInfo.getDocumentId())) {
                    showErrorMessage(getString(R.string.wp_infection_control_download_failed));
                } else {
                    // Caching the info on the status lets the next openCovidRecord open the
                    // document directly without another download.
                    covidStatus.setVaccinePdfInfo(pdfInfo);
                    openPdfDeepLink(pdfInfo.getDocumentId());
                    hideLoading();
                }
                break;
            case GeneratingDocument:
                // Example: the first response reports generating with retryCount 0, so a retry is
                // posted; each retry adds one before asking again, and once retryCount reaches 10
                // the taking-long message is shown instead, giving about ten one-second polls.
                if (retryCount < 10) {
                    // A no-argument Handler posts to the looper of the calling thread; the loading
                    // views stay visible while the poll is pending.
                    new Handler().postDelayed(this::retryDownload, 1000);
                } else {
                    showErrorMessage(getString(R.string.wp_infection_control_download_taking_long));
                }
                break;
            default:
                showErrorMessage(getString(R.string.wp_infection_control_download_failed));
        }
    }

    private void showErrorMessage(String message) {
        // The spinner is hidden first so it is not left running behind the alert.
        hideLoading();
        showAlert(message);
    }

    @Override
    public void showCovidToggleDialog() {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        IPEOrganization currentOrganization = patientContext.getOrganization();
        IPEUser currentUser = patientContext.getUser();
        // Any missing component or missing organization or user ends the method without showing
        // anything.
        if (authenticationComponentAPI == null
                || currentOrganization == null
                || myChartRefComponentAPI == null
                || currentUser == null) {
            return;
        }
        String orgId = currentOrganization.getIdentifier();
        IAuthenticationComponentAPI.IRestrictedAccessToken restrictedAccessToken = authenticationComponentAPI.getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        // A token counts as present only when one is stored and it reports values.
        boolean hasToken = restrictedAccessToken != null && restrictedAccessToken.hasValues();
        boolean hasSecondLogin = myChartRefComponentAPI.isSecondaryLoginEnabledForOtherUser();
        // With neither a stored prelogin token nor a secondary login for another user there is
        // nothing to confirm, so onboarding opens directly without the dismissal toast.
        if (!hasToken && !hasSecondLogin) {
            launchOnboardingSilently();
            return;
        }
        String title;
        String message;
        String positiveLabel;
        String negativeLabel;
        DialogInterface.OnClickListener positiveClick;
        // The token belongs to this organization and username, so the switch is on for this user
        // and the dialog offers to turn it off; a token for another username or organization takes
        // the replace branch.
        if (hasToken && StringUtils.isEqual(restrictedAccessToken.getOrgId(), orgId)
                && StringUtils.isEqual(restrictedAccessToken.getUsername(), currentUser.getUsername())) {
            title = getString(R.string.wp_infection_control_prelogincovid_toggle_off_alert_title);
            message = getString(R.string.wp_infection_control_prelogincovid_toggle_off_alert_message);
            positiveLabel = getString(R.string.wp_core_generic_yes);
            negativeLabel = getString(R.string.wp_core_generic_no);
            positiveClick = (d, w) -> onToggleOffConfirmed(currentOrganization, d, w);
        } else {
            title = getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_title);
            if (hasSecondLogin) {
                // message contents depends on secondary login method
                List<IMyChartRefComponentAPI.SecondaryLoginMethod> methods = myChartRefComponentAPI.getAvailableSecondaryLoginMethodsToSetUp(getContext());
                String orgName = currentOrganization.getMyChartBrandName();
                // The in-use message names biometrics when that is among the secondary login
                // methods still available to set up, and otherwise uses the passcode wording.
                if (methods.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC)) {
                    String biometricName = getString(R.string.wp_core_biometrics_label);
                    message = getString(R.string.wp_infection_control_prelogincovid_inuse_message_and_secondarylogin, biometricName, orgName);
                } else {
                    message = getString(R.string.wp_infection_control_prelogincovid_inuse_message_and_passcode, orgName);
                }
            } else {
                message = getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_message);
            }
            positiveLabel = getString(R.string.wp_infection_control_prelogincovid_overwrite_alert_replace_button);
            negativeLabel = getString(R.string.wp_generic_cancel);
            // Replacing removes the device token, removes any secondary login, and then opens
            // onboarding silently.
            positiveClick = (d, w) -> onOverwriteConfirmed(currentOrganization, hasSecondLogin, d, w);
        }

        AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(
                (Context) componentHost, currentOrganization.getTheme(), title, message, true);
        alert.addPositiveButton(positiveLabel, positiveClick);
        alert.addNegativeButton(negativeLabel, null);
        alert.show(getParentFragmentManager(), null);
    }

    @Override
    public void showShareDialog() {
        if (covidStatus != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle(getString(R.string.wp_infection_control_status_share_title))
                    .setNeutralButton(getString(R.string.wp_infection_control_status_share_cancel), null);
            boolean pdfAvailable = BannerUtils.canShowCovidPdf(covidStatus, patientContext);
            // With both options the download is the positive button and wallet export the negative
            // one; with one option it is the positive button; with neither only the neutral cancel
            // button is shown.
            if (pdfAvailable && showWalletExport) {
                alertDialogBuilder.setPositiveButton(
                        getString(R.string.wp_infection_control_download_record_button_text),
                        (d, w) -> onDownloadRecordConfirmed(d, w));
                alertDialogBuilder.setNegativeButton(
                        getString(R.string.wp_infection_control_wallet_export_button),
                        (d, w) -> onDetailsChosen(d, w));
            } else if (pdfAvailable) {
                alertDialogBuilder.setPositiveButton(
                        getString(R.string.wp_infection_control_download_record_button_text),
                        (d, w) -> onDownloadRecordChosen(d, w));
            } else if (showWalletExport) {
                alertDialogBuilder.setPositiveButton(
                        getString(R.string.wp_infection_control_wallet_export_button),
                        (d, w) -> onDetailsConfirmed(d, w));
            }
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
            // Buttons are looked up after show(), since the dialog only creates its button views
            // when it is shown.
            alert.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
            // The positive and negative buttons are checked for null before their all-caps styling
            // is turned off.
            TextView positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setAllCaps(false);
            }
            TextView negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setAllCaps(false);
            }
        }
    }

    /**
     * Shows an alert with the given message, unless the message is blank.
     */
    private void showAlert(String message) {
        String title = "";
        // A null or blank message shows nothing, and the alert also needs both an attached context
        // and a component host.
        if (!StringUtils.isNullOrWhiteSpace(message)) {
            Context context = getContext();
            if (componentHost != null && context != null) {
                AlertUtil.AlertDialogFragment alert = AlertUtil.makeAlertFragment(
                        context, theme,
                        title,
                        message, true);
                alert.addOKButton(context, null);
                componentHost.launchComponentFragment(alert, NavigationType.ALERT);
            }
        }
    }

    @Override
    public void showOnboardingDismissedToast() {
        Context context = getContext();
        // Records for this patient that the prelogin prompt was acted on before the toast is
        // shown.
        BannerUtils.markPreloginActed(patientContext);
        ToastUtil.makeText(context, context.getString(R.string.wp_infection_control_prelogin_onboarding_dismissed_toast,
                ContextProvider.get().getContext().getOrganization().getCustomString(getContext(),
                        IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE)),
                Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onStatusUpdate(CovidStatus status) {
        // A non-null status goes straight into the shared view model, which emits it back through
        // onChanged; null triggers a full reload instead.
        if (status != null) {
            viewModel.setStatus(status);
        } else {
            clearStatus();
        }
    }

    private void onDownloadRecordConfirmed(DialogInterface dialog, int which) {
        // Same handling as onDownloadRecordChosen; the two are used by different share dialog
        // layouts.
        openCovidRecord();
    }

    /**
     * Passing true removes the prelogin token from both the device and the server for this
     * organization and user, then unchecks the preview switch.
     */
    private void onToggleOffConfirmed(IPEOrganization currentOrganization, DialogInterface dialog, int which) {
        // remove the prelogin token from the device and the server
        removeRestrictedAccessToken(currentOrganization, true);
        // UI is out of sync, so update
        covidStatusView.setPreviewChecked(false);
        // no toast
    }

    /**
     * Passing false removes the token from the device only before onboarding starts again.
     */
    private void onOverwriteConfirmed(IPEOrganization currentOrganization, boolean hasSecondLogin, DialogInterface dialog, int which) {
        // remove the existing prelogin token from the device only
        removeRestrictedAccessToken(currentOrganization, false);
        // delete existing secondary login, if any
        if (hasSecondLogin) {
            removeSecondaryLogin();
        }
        // present workflow without toast
        launchOnboardingSilently();
    }

    @Override
    public void openTestResult(CovidTestResult testResult) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        // The result's own organization is preferred; otherwise the status organization is used,
        // and it must be present because isExternal is read next.
        PEOrganizationInfo organizationInfo = testResult.getOrganizationInfo() != null ? testResult.getOrganizationInfo() : covidStatus.getOrganizationInfo();

        ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);

        // Only an external organization gives a remote id; for a local one it stays null and no
        // organization parameters are added.
        String remoteOrganizationId = organizationInfo.isExternal()
                ? organizationInfo.getOrganizationID() : null;

        // Both the deep link and test results components are needed, because the query parameter
        // names come from the test results component.
        if (deepLinkComponentAPI != null && testResultsComponentAPI != null) {
            // Create the HttpParamsMap and set the needed parameters
            HashMap<String, String> httpParamsMap = new HashMap<>();
            httpParamsMap.put("orderId", testResult.getId());
            // The order id is sent as given and marked as not encrypted.
            httpParamsMap.put("isOrderIdEncrypted", "false");
            // For results that can show H2G details locally, the mode flag and the result key are
            // added under names from the test results component.
            if (testResult.canShowH2GDetailsLocally()) {
                httpParamsMap.put(testResultsComponentAPI.getMOTestResultModeQSP(), "1");
                httpParamsMap.put(testResultsComponentAPI.getMOTestResultEOrderIDQSP(), testResult.getKey());
            }
            // Create the OtherParamsMap and set the needed parameters
            Map<DeepLinkParam, Serializable> otherParamsMap = new HashMap<>();
            if (patientContext.getPatient() != null) {
                otherParamsMap.put(DeepLinkParam.WprId, patientContext.getPatient().getIdentifier());
            }

            // The remote organization id goes into the link's query and into the extra parameters,
            // so the handler can switch organizations.
            if (!StringUtils.isNullOrWhiteSpace(remoteOrganizationId)) {
                httpParamsMap.put(testResultsComponentAPI.getMOTestResultOrgIdQSP(), remoteOrganizationId);
                otherParamsMap.put(DeepLinkParam.RemoteOrgId, remoteOrganizationId);
            }

            // Construct the Epic-http deep link using the httpParamsMap.
            String deeplink = deepLinkComponentAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.TEST_RESULT_DETAIL2, httpParamsMap).getUrl();
            // Create a set of options and include the SwitchPersonContext option.
            Set<DeepLinkOption> options = new HashSet<>();
            options.add(DeepLinkOption.SwitchPersonContext);
            // Call the deepLinkComponentAPI execute method with the deeplink url, otherParamsMap and options.
            deepLinkComponentAPI.execute(getContext(), deeplink, otherParamsMap, options);
        }
    }

    private void onDetailsChosen(DialogInterface dialog, int which) {
        openDetailsFragment();
    }

    @Override
    public void openPreviousScreening(CovidPreviousScreening screening) {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkComponentAPI != null) {
            // The screening carries its own complete link, so no link is built here; a blank link
            // is ignored.
            if (!StringUtils.isNullOrWhiteSpace(screening.getScreeningHttp())) {
                // Create the OtherParamsMap and set the needed parameters
                Map<DeepLinkParam, Serializable> otherParamsMap = new HashMap<>();
                if (patientContext.getPatient() != null) {
                    otherParamsMap.put(DeepLinkParam.WprId, patientContext.getPatient().getIdentifier());
                }

                // Create a set of options and include the SwitchPersonContext option.
                Set<DeepLinkOption> options = new HashSet<>();
                options.add(DeepLinkOption.SwitchPersonContext);

                // Call the deepLinkComponentAPI execute method with the deeplink url, otherParamsMap and options.
                deepLinkComponentAPI.execute(getContext(), screening.getScreeningHttp(), otherParamsMap, options);
            }
        }
    }

    private void onDetailsConfirmed(DialogInterface dialog, int which) {
        // Same handling as onDetailsChosen; used when wallet export is the only share option.
        openDetailsFragment();
    }

    private void removeRestrictedAccessToken(IPEOrganization currentOrganization, boolean keepSession) {
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponentAPI == null) {
            return;
        }
        // true clears the token on the device and the server, using a user context built from the
        // given organization and the patient context's user; false clears only the device copy.
        if (keepSession) {
            // toggle off prelogin clears the token on the device and the server
            IPEUser currentUser = patientContext.getUser();
            UserContext user = ContextProvider.get().getContext(currentOrganization, currentUser);
            authenticationComponentAPI.removeRestrictedAccessTokenFromDeviceAndServer(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, user);
        } else {
            // toggle on prelogin clears device token only
            authenticationComponentAPI.removeRestrictedAccessTokenFromDevice(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus);
        }
    }

    private void openCovidRecord() {
        // Example: with no cached PDF info or a blank document id, the retry counter restarts at 0
        // and a download begins; with a cached id the deep link opens at once.
        if (covidStatus.getVaccinePdfInfo() == null
                || StringUtils.isNullOrWhiteSpace(covidStatus.getVaccinePdfInfo().getDocumentId())) {
            retryCount = 0;
            downloadCovidPdf();
        } else {
            openPdfDeepLink(covidStatus.getVaccinePdfInfo().getDocumentId());
        }
    }

    private void downloadCovidPdf() {
        PEOrganizationInfo orgInfo = covidStatus.getVaccineStatusOrganizationInfo();
        // Without the vaccine status organization there is no target for the request, so the
        // failure alert is shown at once.
        if (orgInfo == null) {
            showErrorMessage(getString(R.string.wp_infection_control_download_failed));
            return;
        }
        WebService webService = (WebService) InfectionControlWebServiceProvider.getInstance().getCovidPdf(
                patientContext,
                orgInfo.isExternal(),
                orgInfo.getOrganizationID());
        // Both listeners are attached before run() so neither outcome is missed; the complete
        // listener is cast to the typed listener so onPdfResponse gets a GetCovidPDFResponse.
        webService.setCompleteListener((OnWebServiceCompleteListener<GetCovidPDFResponse>) this::onPdfResponse);
        webService.setErrorListener(this::onPdfError);
        // The loading views are shown, and announced to TalkBack, before the request starts.
        showLoading();
        webService.run();
    }

    private void hideLoading() {
        // Both views must exist, matching showLoading, so the spinner and its frame are shown and
        // hidden together.
        if (loadingView != null && loadingFrame != null) {
            loadingView.setVisibility(View.GONE);
            loadingFrame.setVisibility(View.GONE);
        }
    }

    private void retryDownload() {
        // Incremented before the next request so handlePdfInfo compares against the updated count.
        retryCount++;
        downloadCovidPdf();
    }

    private void launchOnboardingSilently() {
        // Cleared so that dismissing this onboarding without enabling shows no toast.
        shouldShowDismissedToast = false;
        CovidOnboardingStatusPreviewFragment onboarding = CovidOnboardingStatusPreviewFragment.create(patientContext);
        if (onboarding == null) {
            return;
        }
        componentHost.launchComponentFragment(onboarding, NavigationType.NEW_WORKFLOW);
    }

    private void openDetailsFragment() {
        // The wallet onboarding host gets the categories, organization and test organization
        // derived from the current status, plus the status itself, and is pushed as a drill-down.
        CovidWalletOnboardingHostFragment detailsFragment =
                CovidWalletOnboardingHostFragment.newInstance(
                        patientContext,
                        BannerUtils.getCovidCategories(covidStatus, patientContext),
                        BannerUtils.getOrganizationInfo(covidStatus),
                        BannerUtils.getTestOrganization(covidStatus),
                        covidStatus);
        componentHost.launchComponentFragment(detailsFragment, NavigationType.DRILLDOWN);
    }

    private void removeSecondaryLogin() {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (myChartRefComponentAPI == null) {
            return;
        }
        // Removes the secondary login without a completion listener.
        myChartRefComponentAPI.removeSecondaryLogin(getContext(), null);
    }

    private void showLoading() {
        if (loadingView != null && loadingFrame != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingFrame.setVisibility(View.VISIBLE);
        }
        if (getContext() != null) {
            // TalkBack users hear that the download is in progress, since the spinner alone is
            // only visual.
            AccessibilityUtil.announceWithTalkBack(getContext(), R.string.wp_infection_control_download_record_in_progress);
        }
    }

    private void updateView() {
        // The initial loading spinner is hidden for every outcome, including a null status.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // With no status, the error text is shown and the details are hidden.
        if (covidStatus == null) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if (detailsHolder != null) {
                detailsHolder.setVisibility(View.GONE);
            }
        } else {
            if (detailsHolder != null) {
                // The old child is removed and a new CovidStatusView is bound each time, so
                // covidStatusView always refers to the view on screen.
                detailsHolder.removeAllViews();
                covidStatusView = new CovidStatusView(getContext());
                covidStatusView.bind(covidStatus, patientContext, theme, false, this, isNewlyEnabled, this);
                detailsHolder.addView(covidStatusView);
                detailsHolder.setVisibility(View.VISIBLE);
                // Wallet export availability is only refreshed when the details holder exists.
                showWalletExport = BannerUtils.shouldShowCovidBanner(covidStatus, patientContext);
            }
        }
    }

    @Override
    public void openPrimaryLink() {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        Context context = getContext();
        // The screening link is opened only when it has text, the deep link component exists and
        // the fragment is attached; covidStatus must be non-null here.
        if (deepLinkComponentAPI != null && context != null &&
                !StringUtils.isNullOrWhiteSpace(covidStatus.getScreeningEpicHttp())) {
            deepLinkComponentAPI.execute(context, covidStatus.getScreeningEpicHttp());
        }
    }

    @Override
    public void openStatusDetails() {
        // With no status loaded there is nothing to show as a barcode.
        if (covidStatus == null) {
            return;
        }
        CovidBarcodeDisplayFragment barcodeFragment = CovidBarcodeDisplayFragment
                .newInstance(patientContext, covidStatus);
        componentHost.launchComponentFragment(barcodeFragment, NavigationType.DRILLDOWN);
    }

    @Override
    public void openSecondaryLink() {
        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        Context context = getContext();
        // Like openPrimaryLink but opens the vaccine questionnaire link of the current status.
        if (deepLinkComponentAPI != null && context != null &&
                !StringUtils.isNullOrWhiteSpace(covidStatus.getVaccineQuestionnaireEpichttp())) {
            deepLinkComponentAPI.execute(context, covidStatus.getVaccineQuestionnaireEpichttp());
        }
    }

    @Override
    public boolean launchesH2GContextLocally() {
        // Always reports true to the remote organization support contract.
        return true;
    }

    /**
     * viewModel is assigned in onViewCreated, so this must not run before the fragment's view has
     * been created.
     */
    public void clearStatus() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (detailsHolder != null) {
            detailsHolder.setVisibility(View.GONE);
        }
        // Clearing the cached status makes onStart skip its rebind until the refreshed status
        // arrives through onChanged.
        covidStatus = null;
        viewModel.refreshStatus(patientContext, TokenType.Default);
    }

    @Override
    public void onboardingDismissed(boolean enabled) {
        // Enabling requests a prelogin token for the current username, with onSuccess and onError
        // of this fragment receiving the result; nothing is requested without the authentication
        // component or a user.
        if (enabled) {
            // create the prelogin token for the current user
            IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
            IPEUser currentUser = patientContext.getUser();
            if (authenticationComponentAPI != null && currentUser != null) {
                authenticationComponentAPI.createRestrictedAccessToken(getContext(), patientContext,
                        IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, currentUser.getUsername(),
                        this);
            }
        } else if (shouldShowDismissedToast) {
            ToastUtil.makeText(getContext(), getString(
                    R.string.wp_infection_control_prelogin_onboarding_dismissed_toast,
                    ContextProvider.get().getContext().getOrganization().getCustomString(getContext(),
                            IPEOrganization.OrganizationCustomString.COVID_ACTIVITY_TITLE)),
                    Toast.LENGTH_LONG)
                    .show();
        }
        // The status is reloaded after every dismissal, enabled or not, so the view reflects any
        // change made during onboarding.
        clearStatus();
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        // Always reports true to the remote organization support contract.
        return true;
    }
}
