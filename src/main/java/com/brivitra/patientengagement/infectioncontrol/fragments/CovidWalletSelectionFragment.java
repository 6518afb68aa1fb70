/*
 * Shows an onboarding page where the patient picks which Covid records (vaccinations, test results
 * or both) to export as a smart health card file, requests that export, and hands the file to the
 * system share sheet. onCreateView binds the views, attaches the page listener from the host, and
 * calls refreshViews. refreshViews reads the arguments bundle, then fills the banners, cards, text
 * and theme in that order, and the option checks depend on the fields that readArguments sets. The
 * action button goes through actionTapped to requestExport, whose web service callbacks end in
 * shareExportFile. A non-cancelled chooser result returns through onActivityResult and closes the
 * pager as a success.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.onboarding.IOnboardingNavigationListener;
import com.brivitra.patientengagement.core.onboarding.IOnboardingPageFragmentListener;
import com.brivitra.patientengagement.core.onboarding.OnboardingHostFragment;
import com.brivitra.patientengagement.core.onboarding.OnboardingNavigationControlView;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidWalletExportResponse;
import com.brivitra.patientengagement.infectioncontrol.models.HealthCardUnavailableBannerType;
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;
import com.brivitra.patientengagement.infectioncontrol.views.SelectableOptionCard;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;

/**
 * An {@link Fragment} subclass for choosing Covid data for export.
 */

public class CovidWalletSelectionFragment extends Fragment implements IOnboardingNavigationListener {

    /**
     * Argument keys for the generic onboarding page values; the keys below carry the export data,
     * and readArguments must read each one with the same key and type that newInstance wrote.
     */
    private static final String PATIENT_CONTEXT_KEY = "Onboarding_PatientContext";
    private static final String CAN_GO_BACK_KEY = "Onboarding_CanGoBack";
    private static final String IS_LAST_KEY = "Onboarding_IsLast";
    private static final String KEY_AVAILABLE_HEALTH_CARDS = ".infectioncontrol.CovidWalletSelectionFragment.KEY_AVAILABLE_HEALTH_CARDS";
    private static final String KEY_VACCINE_ORG = ".infectioncontrol.CovidWalletSelectionFragment.KEY_VACCINE_ORG";
    private static final String KEY_TEST_RESULT_ORG = ".infectioncontrol.CovidWalletSelectionFragment.KEY_TEST_RESULT_ORG";
    private static final String KEY_COVID_STATUS = ".infectioncontrol.CovidWalletSelectionFragment.KEY_COVID_STATUS";
    /**
     * Request code given to startActivityForResult for the share chooser, so onActivityResult can
     * pick out that chooser's result.
     */
    private static final int EXPORT_REQUEST_CODE = 3205;
    private PatientContext patientContext;
    private IOnboardingPageFragmentListener pageFragmentListener;
    private CovidStatus covidStatus;
    private View contentView;
    /**
     * These defaults only apply when the fragment has no arguments bundle; otherwise readArguments
     * overwrites them.
     */
    private boolean canGoBack = true;
    private boolean isLast = false;

    // Content views
    private MyChartTextView titleTextView;
    private MyChartTextView descriptionTextView;
    private MyChartTextView disclaimerTextView;
    private SelectableOptionCard vaccinationsCard;
    private SelectableOptionCard testResultsCard;
    private BannerCardView vaccinationsBanner;
    private BannerCardView testResultsBanner;
    private OnboardingNavigationControlView navigationControl;
    private FrameLayout loadingFrame;

    // State
    private HashSet availableHealthCards;
    /**
     * A type counts as an option only when its card type is in availableHealthCards and its
     * organization here is non-null.
     */
    private PEOrganizationInfo vaccineOrg;
    private PEOrganizationInfo testResultOrg;

    /**
     * Use this factory method to create a new instance of this fragment.
     * @param availableHealthCards the set of available health cards for the user
     * @param vaccineOrg the org that has vac data
     * @param testResultOrg the org that has test result data
     * @return A new instance of this fragment.
     */
    public static CovidWalletSelectionFragment newInstance(PatientContext patientContext,
                                                           boolean canGoBack,
                                                           boolean isLast,
                                                           HashSet availableHealthCards,
                                                           PEOrganizationInfo vaccineOrg,
                                                           PEOrganizationInfo testResultOrg,
                                                           CovidStatus covidStatus) {
        CovidWalletSelectionFragment fragment = new CovidWalletSelectionFragment();

        // Inputs go into the arguments bundle instead of fields so the framework keeps them when
        // it recreates the fragment; readArguments unpacks them with the matching keys.
        Bundle bundle = new Bundle();
        bundle.putParcelable(PATIENT_CONTEXT_KEY, patientContext);
        bundle.putBoolean(CAN_GO_BACK_KEY, canGoBack);
        bundle.putBoolean(IS_LAST_KEY, isLast);
        bundle.putSerializable(KEY_AVAILABLE_HEALTH_CARDS, availableHealthCards);
        bundle.putParcelable(KEY_VACCINE_ORG, vaccineOrg);
        bundle.putParcelable(KEY_TEST_RESULT_ORG, testResultOrg);
        bundle.putSerializable(KEY_COVID_STATUS, covidStatus);



        fragment.setArguments(bundle);
        return fragment;
    }

    private void onVaccinationsClick(View view) {
        // flip when clicked
        vaccinationsCard.toggle();
    }

    private void onTestResultsClick(View view) {
        // flip when clicked
        testResultsCard.toggle();
    }

    private boolean hasVaccineOption() {
        return availableHealthCards.contains(BannerUtils.HealthCardType.VACCINE) && vaccineOrg != null;
    }

    private boolean hasTestResultOption() {
        return availableHealthCards.contains(BannerUtils.HealthCardType.TEST_RESULT) && testResultOrg != null;
    }

    /**
     * True unless both options are available, so it is true with exactly one option or with none.
     * For example, a vaccine card type with a vaccine org but a null test result org gives true,
     * so the page shows the no-choice text and attaches no click listeners.
     */
    private boolean hasNoChoice() {
        return !hasVaccineOption() || !hasTestResultOption();
    }

    public String getNextButtonText() {
        return getString(com.brivitra.patientengagement.core.R.string.wp_core_onboarding_next);
    }

    public String getExportButtonText() {
        return getString(R.string.wp_infection_control_wallet_export_selection_export_button);
    }

    public String getCloseButtonText() {
        return getResources().getString(R.string.wp_infection_control_wallet_export_selection_close_button);
    }

    /**
     * Turns a banner into an informational one: an info icon with accessibility text and no title.
     * Branded informational colors come from the current organization's theme when there is one;
     * otherwise the banner keeps its existing colors. Visibility is set last.
     */
    private void showInfoBanner(BannerCardView banner, String text) {
        Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.information_circle_with_outline, null);
        banner.setSubtextAndIcon(text, icon);
        banner.setupIconAx(getString(R.string.wp_infection_control_information_banner_icon_accessibility_text));
        banner.hideTitle();

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            banner.setRootColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR),
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        banner.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a warning banner themed by the patient's own organization instead of the current one.
     * The theme stays null when there is no patient context or organization, and nothing is shown
     * while the fragment has no context.
     */
    private void setupBanner(BannerCardView banner, String title, String text) {
        IPETheme theme = null;
        if (getContext() != null) {
            if (patientContext != null && patientContext.getOrganization() != null) {
                theme = patientContext.getOrganization().getTheme();
            }
            BannerUtils.showWarningBanner(getContext(), banner, title, text, theme);
        }
    }

    @Override
    public void backTapped() {
        if (pageFragmentListener != null) {
            pageFragmentListener.back();
        }
    }

    @Override
    public void nextTapped() {
        if (pageFragmentListener != null) {
            // On the last page, next closes the whole pager with false, whereas a completed share
            // closes it with true in onActivityResult.
            if (isLast) {
                // leave the onboarding pager
                pageFragmentListener.dismissPager(false);
            } else {
                pageFragmentListener.next();
            }
        }
    }

    @Override
    public void playTapped() {
        // n/a
    }

    @Override
    public void actionTapped() {
        // A selection only counts when its option is available, so a card that is selected but
        // hidden does not allow the export.
        if (!isVaccinesSelected() && !isTestResultsSelected()) {
            Toast.makeText(getContext(), getString(R.string.wp_infection_control_wallet_export_selection_no_options_selected), Toast.LENGTH_SHORT).show();
            return;
        }

        requestExport();
    }

    private void showLoading() {
        loadingFrame.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingFrame.setVisibility(View.GONE);
    }

    private void onExportSuccess(GetCovidWalletExportResponse response) {
        // The loading frame is hidden before sharing so it does not stay on screen when
        // shareExportFile returns early.
        hideLoading();

        // show Android share dialog fragment with a .smart-health-card string file
        shareExportFile(getContext(), response.getJsonWrappedHealthCards());
    }

    private void onExportFailed(WebServiceFailedException ex) {
        // show toast with error message, and attempt to get ready to retry
        if (getContext() == null) {
            // While detached, this returns before hideLoading as well as before the toast.
            return;
        }
        Toast.makeText(getContext(), getString(R.string.wp_infection_control_wallet_export_failed), Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    /**
     * The file name is fixed, so each export overwrites the previous file in the shared cache,
     * because FileWriter without append truncates it. The receiver gets a FileProvider content URI
     * with a read grant instead of the raw file path.
     */
    private void shareExportFile(Context context, String exportString) {
        if (getView() == null || context == null) {
            // view is gone so dont do anything.
            return;
        }
        // Write string to a file in cache
        File file = FileUtil.getFilePath(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE_SHARED, "DigitalWalletExport.smart-health-card");
        try {

            // The writer is closed whether or not the write succeeds.
            try (FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                 BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                bufferedWriter.write(exportString);
            }
        } catch (IOException e) {
            // A write failure shows the same toast as a service error and stops before any share
            // intent is built.
            Toast.makeText(context, context.getString(R.string.wp_infection_control_wallet_export_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        // get a content URI for the file through the FileProvider
        Uri uri = FileProvider.getUriForFile(context, FileUtil.getMyChartAuthority(context), file);
        // Start the actual Android Sharing Activity stuff
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("application/smart-health-card");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // let the receiving app read the file
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser is started for a result with EXPORT_REQUEST_CODE so that onActivityResult
        // can close the pager after the user picks a target.
        startActivityForResult(Intent.createChooser(shareIntent, context.getString(R.string.wp_infection_control_wallet_export_chooser_title)), EXPORT_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 0 is Activity.RESULT_CANCELED; any other value closes the pager with true.
        if (requestCode == EXPORT_REQUEST_CODE && resultCode != 0) {
            // the share was not cancelled, so close the pager as a success
            if (pageFragmentListener != null) {
                pageFragmentListener.dismissPager(true);
            }
        }
    }

    /**
     * Callers check first that at least one option is selected. Unselected types are sent as not
     * external with a null org ID; for example, with only test results selected the call gets
     * false and null for vaccines, plus the test org's external flag and ID. Each org is only
     * dereferenced when its option is selected, which requires it to be non-null.
     */
    private void requestExport() {
        // The loading frame stays visible until onExportSuccess or onExportFailed hides it.
        showLoading();

        boolean isVaccineExternal = false;
        String vaccineOrgId = null;
        if (isVaccinesSelected()) {
            isVaccineExternal = vaccineOrg.isExternal();
            vaccineOrgId = vaccineOrg.getOrganizationID();
        }
        boolean isTestResultExternal = false;
        String testResultOrgId = null;
        if (isTestResultsSelected()) {
            isTestResultExternal = testResultOrg.isExternal();
            testResultOrgId = testResultOrg.getOrganizationID();

        }

        WebService getWalletExport = GetCovidWalletExportResponse.getWalletExportWebService(patientContext,
                isVaccineExternal,
                vaccineOrgId,
                isTestResultExternal,
                testResultOrgId);

        // The response goes to the share step and errors go to the failure toast; run starts the
        // request after both listeners are set.
        getWalletExport.setCompleteListener((OnWebServiceCompleteListener<GetCovidWalletExportResponse>) exportResponse -> onExportSuccess(exportResponse));
        getWalletExport.setErrorListener(ex -> onExportFailed(ex));
        getWalletExport.run();
    }

    private boolean isVaccinesSelected() {
        // Both the option check and the card's own selected state must hold; that state changes
        // only through toggle calls in this class.
        return hasVaccineOption() && vaccinationsCard.isSelected();
    }

    private boolean isTestResultsSelected() {
        return hasTestResultOption() && testResultsCard.isSelected();
    }

    public void setPageFragmentListener(IOnboardingPageFragmentListener listener) {
        pageFragmentListener = listener;
    }

    public void readArguments() {
        // With no bundle, every field keeps its default and availableHealthCards stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            patientContext = bundle.getParcelable(PATIENT_CONTEXT_KEY);
            canGoBack = bundle.getBoolean(CAN_GO_BACK_KEY);
            isLast = bundle.getBoolean(IS_LAST_KEY);

            availableHealthCards = (HashSet) bundle.getSerializable(KEY_AVAILABLE_HEALTH_CARDS);

            vaccineOrg = bundle.getParcelable(KEY_VACCINE_ORG);
            testResultOrg = bundle.getParcelable(KEY_TEST_RESULT_ORG);
            covidStatus = (CovidStatus) bundle.getSerializable(KEY_COVID_STATUS);
        }
    }

    public void refreshViews() {
        // read arguments and setup UI bits
        readArguments();
        updateBanners();
        setupCards();
        updateTitleAndText();
        applyTheme();
    }

    public void updateBanners() {
        String vaccDescription = getString(R.string.wp_infection_control_vaccination_banner_description_export);
        // For vaccinations, each warning type gets its own title with the shared export
        // description. OrgUnsupportedBanner instead shows an info banner that names the vaccine
        // org, and any other type leaves the banner untouched.
        HealthCardUnavailableBannerType vaccineBannerType = covidStatus.getVaccinationHealthCardBannerType();
        switch(vaccineBannerType) {
            case AllUnavailableBanner:
                String vaccTitle = getString(R.string.wp_infection_control_vaccination_all_unsupported_banner_title);
                setupBanner(vaccinationsBanner, vaccTitle, vaccDescription);
                break;
            case SomeUnavailableBanner:
                String vaccTitleSome = getString(R.string.wp_infection_control_vaccination_partial_unsupported_banner_title);
                setupBanner(vaccinationsBanner, vaccTitleSome, vaccDescription);
                break;
            case AllUnreconciledBanner:
                String vaccTitleUnreconAll = getString(R.string.wp_infection_control_vaccination_all_unreconciled_banner_title);
                setupBanner(vaccinationsBanner, vaccTitleUnreconAll, vaccDescription);
                break;
            case SomeUnreconciledBanner:
                String vaccTitleUnreconSome = getString(R.string.wp_infection_control_vaccination_partial_unreconciled_banner_title);
                setupBanner(vaccinationsBanner, vaccTitleUnreconSome, vaccDescription);
                break;
            case OrgUnsupportedBanner:
                // Set up simple banner
                String vaccUnavailableMessage = getString(R.string.wp_infection_control_wallet_vaccination_export_unavailable_banner_text, vaccineOrg.getOrganizationName());
                showInfoBanner(vaccinationsBanner, vaccUnavailableMessage);
                break;
            default:
                break;
        }

        HealthCardUnavailableBannerType testResultBannerType = covidStatus.getTestResultHealthCardBannerType();
        // For test results, only OrgUnsupportedBanner shows anything.
        switch(testResultBannerType) {
            case AllUnavailableBanner:
                // not supported for now
                break;
            case SomeUnavailableBanner:
                // not supported for now
                break;
            case AllUnreconciledBanner:
                // not supported for now
                break;
            case SomeUnreconciledBanner:
                break;
            case OrgUnsupportedBanner:
                // Set up simple banner
                String testResultUnavailableMessage = getString(R.string.wp_infection_control_wallet_test_result_export_unavailable_banner_text, testResultOrg.getOrganizationName());
                showInfoBanner(testResultsBanner, testResultUnavailableMessage);
                break;
            default:
                break;
        }
    }

    public void setupCards() {
        // If only one card, set it up and don't add listeners. If multiple, use cards as toggle group
        if (!hasVaccineOption()) {
            vaccinationsCard.setVisibility(View.GONE);
        }

        if (!hasTestResultOption()) {
            testResultsCard.setVisibility(View.GONE);
        }

        String vaccTitle = getString(R.string.wp_infection_control_wallet_export_selection_vaccination_card_title);
        String vaccSubtext = getString(R.string.wp_infection_control_wallet_export_selection_vaccination_card_subtext);
        Drawable vaccImage = ResourcesCompat.getDrawable(getResources(), R.drawable.syringe, null);

        vaccinationsCard.setContent(vaccTitle, vaccSubtext, vaccImage);

        String testResultTitle = getString(R.string.wp_infection_control_wallet_export_selection_test_result_card_title);
        String testResultSubtext = getString(R.string.wp_infection_control_wallet_export_selection_test_result_card_subtext);
        Drawable testResultImage = ResourcesCompat.getDrawable(getResources(), R.drawable.status_test_result, null);

        testResultsCard.setContent(testResultTitle, testResultSubtext, testResultImage);

        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (theme != null) {
            vaccinationsCard.applyTheme(theme);
            testResultsCard.applyTheme(theme);
        }

        // If vaccine and test results are both an option, enable card clickability
        if (!hasNoChoice()) {
            // Listeners go through the instrumentation helper, and clicks reach the toggle
            // handlers above.
            InstrumentationCallbacks.setOnClickListenerCalled(vaccinationsCard, this::onVaccinationsClick);
            InstrumentationCallbacks.setOnClickListenerCalled(testResultsCard, this::onTestResultsClick);
        } else {
            vaccinationsCard.hideCheckmark();
            testResultsCard.hideCheckmark();
        }

        vaccinationsCard.toggle();      // toggle both cards to their initial state
        testResultsCard.toggle();
    }

    public void updateTitleAndText() {
        titleTextView.setText(getString(R.string.wp_infection_control_wallet_export_selection_title));
        // The no-choice text is also used when neither option is available.
        if (hasNoChoice()) { // only one option
            String text = getString(R.string.wp_infection_control_wallet_export_selection_description_no_choice);  // tell them what is available if only 1 option
            descriptionTextView.setText(text);
        } else {
            String text = getString(R.string.wp_infection_control_wallet_export_selection_description_choice);
            descriptionTextView.setText(text);
        }

        String disclaimer = getString(R.string.wp_infection_control_wallet_export_selection_personal_data_disclaimer);
        disclaimerTextView.setText(disclaimer);

        contentView.requestLayout();
    }

    /**
     * Only recolors the background and restyles the next button; with no theme for the current
     * organization, the layout defaults stay.
     */
    public void applyTheme() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();

        if (theme == null) {
            return;
        }

        // Set up background
        contentView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        // Set up navigation control
        navigationControl.setNextButtonStyle(ButtonPriority.SECONDARY, ButtonTone.POSITIVE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = inflater.inflate(R.layout.covid_onboarding_wallet_selection_fragment, container, false);

        // bind views
        titleTextView = contentView.findViewById(R.id.covid_onboarding_wallet_selection_title);
        descriptionTextView = contentView.findViewById(R.id.covid_onboarding_wallet_selection_text);
        disclaimerTextView = contentView.findViewById(R.id.covid_onboarding_wallet_selection_personal_data_disclaimer);
        vaccinationsBanner = contentView.findViewById(R.id.covid_onboarding_wallet_selection_vaccinations_unavailable_banner);
        testResultsBanner = contentView.findViewById(R.id.covid_onboarding_wallet_selection_test_results_unavailable_banner);
        vaccinationsCard = contentView.findViewById(R.id.covid_onboarding_wallet_selection_vaccinations_card);
        testResultsCard = contentView.findViewById(R.id.covid_onboarding_wallet_selection_test_results_card);
        navigationControl = contentView.findViewById(R.id.covid_onboarding_wallet_selection_control);
        loadingFrame = contentView.findViewById(R.id.covid_onboarding_wallet_selection_loading_frame);

        // The page listener is taken from the host's onboarding view only when none was set
        // explicitly and the parent is an OnboardingHostFragment; the cast assumes that view
        // implements the listener interface.
        if (pageFragmentListener == null && getParentFragment() instanceof OnboardingHostFragment) {
            setPageFragmentListener((IOnboardingPageFragmentListener) ((OnboardingHostFragment) getParentFragment()).getOnboardingView());
        }

        refreshViews();

        // This fragment is passed to the control as its navigation listener, together with the
        // patient context read in refreshViews.
        navigationControl.setUpContent(patientContext, this);
        navigationControl.setPrimaryButton(getNavButtonType());

        // Set up next button to close if last, but don't modify actual next for page
        if (isLast) {
            navigationControl.setNextTitle(getCloseButtonText());

        } else {
            navigationControl.setNextTitle(getNextButtonText());
        }

        if (!canGoBack) {
            navigationControl.hideBack();
        }

        // The export action is shown only when its text resource is not blank.
        if (!StringUtils.isNullOrWhiteSpace(getExportButtonText())) {
            navigationControl.setActionTitle(getExportButtonText());
            navigationControl.showAction();
        }

        return contentView;
    }


    public OnboardingNavigationControlView.OnboardingNavButtonType getNavButtonType() {
        // The action button is the primary one, matching the export action that onCreateView
        // shows.
        return OnboardingNavigationControlView.OnboardingNavButtonType.ACTION;
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports its event to the instrumentation runtime before calling
        // super.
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
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }
}
