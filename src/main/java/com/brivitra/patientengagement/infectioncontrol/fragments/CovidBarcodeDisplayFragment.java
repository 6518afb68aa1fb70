/*
 * Shows a patient's COVID vaccination and test-result QR codes in two cards, each with a status
 * line, an optional banner and an optional external-organization logo. The newInstance factory
 * works out the available card types and the two organizations from the status, and stores them
 * with the patient context in the fragment arguments. Once the view exists, onViewCreated looks up
 * every view and calls refreshViews. refreshViews reads the arguments back into fields, binds the
 * header, status texts and banners, then starts a web service request. A successful response fills
 * both barcode containers and the resource link; a failure shows an error dialog that pops the
 * fragment.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.MyChartCardView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidResourceLink;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.models.GetCovidBarcodeResponse;
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusFormatter;
import com.brivitra.patientengagement.infectioncontrol.views.BannerCardView;
import com.brivitra.patientengagement.infectioncontrol.views.CovidBarcodeCard;

import java.util.HashSet;
import java.util.List;

/**
 * Fragment responsible for displaying both vaccine and test result QR code cards.
 * Also includes a header with patient information, a status banner for each card,
 * and a potential link to an external resource.
 */
public class CovidBarcodeDisplayFragment extends Fragment {

    /**
     * Bundle keys for the fragment arguments; each is written once in newInstance and read once in
     * readArguments, so the two sides must use the same key and the same put/get type.
     */
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_AVAILABLE_HEALTH_CARDS = ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_AVAILABLE_HEALTH_CARDS";
    private static final String KEY_VACCINE_ORG = ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_VACCINE_ORG";
    private static final String KEY_TEST_RESULT_ORG = ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_TEST_RESULT_ORG";
    private static final String KEY_COVID_STATUS = ".infectioncontrol.CovidBarcodeDisplayFragment.KEY_COVID_STATUS";

    private View rootView;
    private NestedScrollView scrollView;
    private MyChartTextView introText;
    private View patientPhotoContainer;
    private PersonImageView patientPhoto;
    private MyChartTextView patientNameText;
    private MyChartTextView patientDobText;

    private CoreButton vciButton;
    private ImageView externalVaccinationIcon;
    private ImageView vaccinationStatusIcon;
    private BannerCardView vaccinationBannerCard;
    private MyChartCardView vaccinationCard;
    private MyChartTextView vaccinationStatusText;
    private LinearLayout vaccinationBarcodeContainer;

    private ImageView testResultsStatusIcon;
    private ImageView externalTestResultIcon;
    private BannerCardView testResultBannerCard;
    private MyChartCardView testResultCard;
    private MyChartTextView testResultStatusText;
    private LinearLayout testResultBarcodeContainer;
    private View loadingView;

    /**
     * Set only by readArguments from the argument bundle, so every binding method that reads these
     * fields must run after it, as refreshViews arranges.
     */
    private HashSet<BannerUtils.HealthCardType> availableHealthCards;
    private PatientContext patientContext;
    private CovidStatus covidStatus;
    private PEOrganizationInfo vaccineOrg;
    private PEOrganizationInfo testResultOrg;

    /**
     * Creates a new display fragment for the given patient and COVID status
     * @param patientContext Current patient context
     * @param covidStatus Object containing data for the user's COVID status
     * @return returns the display fragment
     */
    public static CovidBarcodeDisplayFragment newInstance(PatientContext patientContext, CovidStatus covidStatus) {
        // The card set and both organizations are derived here from covidStatus once, and stored
        // in the arguments next to it so the later binding steps read them back instead of
        // recomputing them.
        CovidBarcodeDisplayFragment fragment = new CovidBarcodeDisplayFragment();

        final HashSet<BannerUtils.HealthCardType> availableHealthCards = BannerUtils.getCovidCategories(covidStatus, patientContext);
        PEOrganizationInfo vaccineOrg = BannerUtils.getOrganizationInfo(covidStatus);
        PEOrganizationInfo testResultOrg = BannerUtils.getTestOrganization(covidStatus);

        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        // Stored with putSerializable and cast back to HashSet in readArguments, so the value put
        // here has to stay a HashSet.
        arguments.putSerializable(KEY_AVAILABLE_HEALTH_CARDS, availableHealthCards);
        arguments.putParcelable(KEY_VACCINE_ORG, vaccineOrg);
        arguments.putParcelable(KEY_TEST_RESULT_ORG, testResultOrg);
        arguments.putSerializable(KEY_COVID_STATUS, covidStatus);

        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Handler for when the load has completed successfully
     * @param barcodeResponse GetCovidBarCodeResponse received from the web service
     */
    private void handleBarcodeResponse(@NonNull GetCovidBarcodeResponse barcodeResponse) {
        // The response can arrive after the fragment has detached; with no context, no views are
        // touched and the loading view is left as it is.
        if (getContext() == null) {
            return;
        }
        populateBarcodes(barcodeResponse);
        bindResourceLink(barcodeResponse.getLearnMoreLink());
    }

    /** Reads the fragment arguments into the fields */
    public void readArguments() {
        // All five fields are read only when the patient-context key exists; otherwise they keep
        // their current values, which are null on the first call.
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            availableHealthCards = (HashSet<BannerUtils.HealthCardType>) getArguments().getSerializable(KEY_AVAILABLE_HEALTH_CARDS);
            vaccineOrg = getArguments().getParcelable(KEY_VACCINE_ORG);
            testResultOrg = getArguments().getParcelable(KEY_TEST_RESULT_ORG);
            covidStatus = (CovidStatus) getArguments().getSerializable(KEY_COVID_STATUS);
        }
    }

    /**
     * The View parameter is unused but lets this method serve as the click listener for the
     * external test-result icon via a method reference.
     */
    private void openTestResultOrganization(View view) {
        BannerUtils.showH2GDialog(getContext(),testResultOrg);
    }

    /**
     * Handler for if the web service call is unsuccessful with the bar code service
     * @param wsException WebServiceFailedException received from the web service
     */
    private void handleLoadError (WebServiceFailedException wsException) {
        // On failure there is nothing to show, so the loading view is hidden and the dialog is
        // told to pop this fragment once the user acknowledges it; the scroll view stays hidden.
        loadingView.setVisibility(View.GONE);
        showErrorDialog(true);
    }

    private void openVaccineOrganization(View view) {
        BannerUtils.showH2GDialog(getContext(),vaccineOrg);
    }

    /**
     * Sets QR, header text, and card data and styles barcode container
     * @param barcodeResponse response received from the barcode web service
     */
    public void populateBarcodes(GetCovidBarcodeResponse barcodeResponse) {
        // Without a patient theme or an inflated root, nothing is populated and the loading view
        // stays visible.
        IPETheme theme = getPatientTheme();
        if (theme == null || rootView == null) {
            return;
        }

        // Clearing both containers first means a second call replaces the cards instead of
        // appending duplicates.
        vaccinationBarcodeContainer.removeAllViews();
        testResultBarcodeContainer.removeAllViews();

        String label;
        // count totals the barcodes of both lists and selects the plural intro text; barCodeNumber
        // is the 1-based position within the list being parsed and is reset before the second
        // loop.
        int count = 0;
        int barCodeNumber = 1;
        /* parse vaccine barcodes */
        for (byte[] vaccBarcodeBytes : barcodeResponse.getVaccineBarcodes()) {
            Bitmap vaccBarcodeBitmap = GetCovidBarcodeResponse.decodeBitmap(vaccBarcodeBytes);
            CovidBarcodeCard barcodeCard = new CovidBarcodeCard(getContext());

            String barcodeTitle = null;
            // Titles are added only when there are several barcodes: with 3 vaccine barcodes the
            // cards get the set-number string with ("1","3"), ("2","3") and ("3","3"), while a
            // single barcode gets a null title.
            if (barcodeResponse.getVaccineBarcodes().size() > 1) {
                barcodeTitle = getString(R.string.wp_infection_control_qr_display_vaccination_set_number,
                        String.valueOf(barCodeNumber), String.valueOf(barcodeResponse.getVaccineBarcodes().size()));
            }
            barcodeCard.setBarcode(vaccBarcodeBitmap, barcodeTitle);
            barcodeCard.applyTheme(theme);
            label = getString(R.string.wp_infection_control_qr_display_vaccination_barcode_accessibility_label);
            barcodeCard.setBarcodeDescription(label);
            vaccinationBarcodeContainer.addView(barcodeCard);
            barCodeNumber += 1;
            count++;
        }

        // Restart numbering so the test-result cards count from 1 independently of the vaccine
        // cards.
        barCodeNumber = 1;
        /* parse test result barcodes */
        for (byte[] testResultBarcodeBytes : barcodeResponse.getTestResultBarcodes()) {
            Bitmap trBarcodeBitmap = GetCovidBarcodeResponse.decodeBitmap(testResultBarcodeBytes);
            CovidBarcodeCard barcodeCard = new CovidBarcodeCard(getContext());

            String barcodeTitle = null;
            // Same rule as for vaccines: a title only when the test-result list holds more than
            // one barcode.
            if (barcodeResponse.getTestResultBarcodes().size() > 1) {
                barcodeTitle = getString(R.string.wp_infection_control_qr_display_test_result_set_number,
                        String.valueOf(barCodeNumber), String.valueOf(barcodeResponse.getTestResultBarcodes().size()));
            }
            barcodeCard.setBarcode(trBarcodeBitmap, barcodeTitle);
            barcodeCard.applyTheme(theme);
            label = getString(R.string.wp_infection_control_qr_display_test_result_barcode_accessibility_label);
            barcodeCard.setBarcodeDescription(label);

            testResultBarcodeContainer.addView(barcodeCard);
            barCodeNumber += 1;
            count++;
        }

        // The combined count picks the locale's quantity form, e.g. one vaccine and one test
        // barcode give count 2 and the plural text.
        String introTextPlural = getResources().getQuantityString(R.plurals.wp_infection_control_qr_display_intro_text_with_personal_data_disclaimer, count);
        introText.setText(introTextPlural);

        vaccinationBarcodeContainer.invalidate();
        testResultBarcodeContainer.invalidate();

        // The loading view and scroll view swap here, reversing the state set in onViewCreated.
        loadingView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        // A card counts as unavailable only if it was expected (its type is in the set and its
        // organization is known) but the response holds no barcodes for it. Then an error dialog
        // appears without popping, so the other card stays usable. Example: the vaccine is
        // expected and its list is empty, so the dialog shows and the screen remains.
        boolean vaccineBarcodesUnavailable = isVaccineAvailable()
                && (barcodeResponse.getVaccineBarcodes() == null|| barcodeResponse.getVaccineBarcodes().isEmpty());
        boolean testResultBarcodesUnavailable = isTestResultAvailable()
                && (barcodeResponse.getTestResultBarcodes() == null || barcodeResponse.getTestResultBarcodes().isEmpty());

        if (vaccineBarcodesUnavailable || testResultBarcodesUnavailable) {
            showErrorDialog(false);
        }
    }

    /**
     * Apply the themed background color
     */
    public void applyBackgroundColor() {
        // With no patient theme the layout's own background is kept.
        IPETheme theme = getPatientTheme();
        if (theme == null) {
            return;
        }

        rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
    }

    /**
     * Displays an alert dialog with an error message to the user.
     * Acknowledging the dialog closes the fragment when popOnDismiss is set.
     */
    private void showErrorDialog(final boolean popOnDismiss) {
        // Without a context no dialog is shown, so a load error then also leaves the fragment on
        // the back stack.
        Context context = getContext();
        if (context == null) {
            return;
        }

        // The dialog is styled with the current organization's theme from ContextProvider, not
        // with the patient theme used elsewhere in this fragment.
        AlertUtil.AlertDialogFragment alertDialogFragment = AlertUtil.makeAlertFragment( context, ContextProvider.getThemeForCurrentOrganization(),
                getResources().getString(R.string.wp_infection_control_qr_error_title),
                getResources().getString(R.string.wp_infection_control_qr_error_body),  Boolean.FALSE
        );

        // The OK handler dismisses the dialog and, only when popOnDismiss is true, pops the top
        // entry of the parent fragment manager's back stack.
        alertDialogFragment.addOKButton(context, (dialog, which) -> {
                    alertDialogFragment.dismiss();
                    if (popOnDismiss) {
                        getParentFragmentManager().popBackStack();
                    }
        });

        // Shown through the child fragment manager, so the dialog belongs to this fragment rather
        // than to its parent.
        alertDialogFragment.show(getChildFragmentManager(), null);
    }

    /**
     * Styles and shows an informational banner with the given message.
     * @param view header banner for the barcode
     * @param messageBody text to be displayed on the header banner
     */
    private void configureInfoBanner(@NonNull BannerCardView view, @NonNull String messageBody) {
        // Informational variant: an info icon with an accessibility label and no title, unlike
        // configureBanner, which hands title and body to BannerUtils.showWarningBanner.
        view.setSubtextAndIcon(messageBody, ResourcesCompat.getDrawable(getResources(),
                R.drawable.information_circle_with_outline, null));
        view.hideTitle();
        view.setupIconAx(getString(R.string.wp_infection_control_information_banner_icon_accessibility_text));

        IPETheme theme = getPatientTheme();

        // Colors are applied only with a theme; without one the banner keeps its default colors
        // but is still made visible.
        if (theme != null) {
            view.setRootColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR),
                    theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }

        view.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up and styles the banner to be displayed at the top of each card
     * @param view header banner for the barcode
     * @param headerText title for the header
     * @param messageBody text to be displayed on the header banner
     */
    private void configureBanner(BannerCardView view, String headerText, String messageBody) {
        if (getContext() == null) {
            return;
        }
        // The theme may be null here and is passed on as is; BannerUtils decides how to style
        // without one.
        IPETheme theme = patientContext != null && patientContext.getOrganization() != null ?
                patientContext.getOrganization().getTheme() : null;
        BannerUtils.showWarningBanner(getContext(), view, headerText, messageBody, theme);
    }

    /**
     * Sets the link to the external On-Boarding link for an external vendor
     * @param link resource link to show, or null to hide the button
     */
    private void bindResourceLink(final CovidResourceLink link) {
        // The button appears only when the link, its name and its URL are all present and not
        // blank; a name of only spaces hides it.
        if (link != null && !StringUtils.isNullOrWhiteSpace(link.getName())
                && !StringUtils.isNullOrWhiteSpace(link.getUrl())) {
            vciButton.setVisibility(View.VISIBLE);
            vciButton.setText(link.getName());

            String a11yNote = getString(R.string.wp_infection_control_external_onboarding_link_accessibility_note,
                    link.getName());
            vciButton.setContentDescription(a11yNote);
            // The click listener is registered through the instrumentation helper; it captures the
            // final link and opens its URL in a browser from the host activity.
            InstrumentationCallbacks.setOnClickListenerCalled(vciButton,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebUtil.launchBrowser(getActivity(), link.getUrl());
                        }
                    });
        } else {
            vciButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when the patient context or its organization is missing; callers take null as a
     * reason to skip styling or population.
     */
    private IPETheme getPatientTheme() {
        return patientContext != null && patientContext.getOrganization() != null ?
                patientContext.getOrganization().getTheme() : null;
    }

    /**
     * Sets up/binds the banner views
     */
    private void bindUnavailableBanners() {
        // Hidden up front; only bindResourceLink, reached after a successful load, can show it
        // again.
        vciButton.setVisibility(View.GONE);
        // The card is hidden when the vaccine type is not in the set or no vaccine organization is
        // known.
        if (!isVaccineAvailable()) {
            vaccinationCard.setVisibility(View.GONE);
        }
        // OrgUnsupportedBanner gives an info banner naming the organization, skipped if the
        // organization or its name is null. The two All variants use the "not available" body and
        // the two Some variants the "not included" body, each with its own title. Any other type
        // adds no banner.
        switch (covidStatus.getVaccinationHealthCardBannerType()) {
            case OrgUnsupportedBanner:
                if (vaccineOrg != null && vaccineOrg.getOrganizationName() != null) {
                    String messageBody = getString(R.string.wp_infection_control_vaccination_qr_unavailable_banner_text, vaccineOrg.getOrganizationName());
                    configureInfoBanner(vaccinationBannerCard, messageBody);
                }
                break;
            case AllUnavailableBanner:
                String headerText = getString(R.string.wp_infection_control_vaccination_all_unsupported_banner_title);
                String messageBody = getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_available);
                configureBanner(vaccinationBannerCard, headerText, messageBody);
                break;
            case SomeUnavailableBanner:
                headerText = getString(R.string.wp_infection_control_vaccination_partial_unsupported_banner_title);
                messageBody = getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_included);
                configureBanner(vaccinationBannerCard, headerText, messageBody);
                break;
            case AllUnreconciledBanner:
                headerText = getString(R.string.wp_infection_control_vaccination_all_unreconciled_banner_title);
                messageBody = getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_available);
                configureBanner(vaccinationBannerCard, headerText, messageBody);
                break;
            case SomeUnreconciledBanner:
                headerText = getString(R.string.wp_infection_control_vaccination_partial_unreconciled_banner_title);
                messageBody = getString(R.string.wp_infection_control_vaccination_banner_description_barcodes_not_included);
                configureBanner(vaccinationBannerCard, headerText, messageBody);
                break;
            default:
                break;
        }
        if (!isTestResultAvailable()) {
            testResultCard.setVisibility(View.GONE);
        }
        // The test-result card handles only the organization-unsupported case; every other banner
        // type leaves its banner untouched.
        switch (covidStatus.getTestResultHealthCardBannerType()) {
            case OrgUnsupportedBanner:
                if (testResultOrg != null && testResultOrg.getOrganizationName() != null) {
                    String messageBody = getString(R.string.wp_infection_control_test_result_qr_unavailable_banner_text, testResultOrg.getOrganizationName());
                    configureInfoBanner(testResultBannerCard, messageBody);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds patient information on display in the header
     */
    private void bindPatientHeader() {
        // Without a patient the header keeps its layout defaults, including the name and
        // date-of-birth texts.
        if (patientContext == null || patientContext.getPatient() == null) {
            return;
        }

        IPEPerson patient = patientContext.getPatient();
        patientPhoto.setPerson(patient, 76);

        // A radial gradient behind the photo uses seven evenly spaced color stops. The first four
        // are the opaque patient color, so the center is solid out to 3/6 of the radius, which is
        // 27 of the 54 dp. The last three stops fade through alpha 128, 40 and 0 to fully
        // transparent at the edge.
        GradientDrawable giz = new GradientDrawable();
        giz.setGradientType(GradientDrawable.RADIAL_GRADIENT);

        int patientColor = patient.getColor(getContext());
        int translucentPatientColor = ColorUtils.setAlphaComponent(patientColor, 128);
        int fadedPatientColor = ColorUtils.setAlphaComponent(patientColor, 40);
        int transparentPatientColor = ColorUtils.setAlphaComponent(patientColor, 0);
        giz.setColors(new int[] {
                patientColor, patientColor, patientColor, patientColor,
                translucentPatientColor, fadedPatientColor, transparentPatientColor
        });

        giz.setGradientRadius(UiUtil.convertDPtoPX(getContext(), 54));
        giz.setDither(true);

        patientPhotoContainer.setBackground(giz);

        // The name comes from covidStatus rather than from the patient object, while its text
        // color comes from the patient.
        if (covidStatus != null) {
            patientNameText.setText(covidStatus.getPatientDisplayName());
            patientNameText.setTextColor(patient.getTextColor(getContext()));

            // A missing date of birth hides the line; otherwise the same formatted date fills both
            // the visible label and a separate accessibility description.
            if(covidStatus.getPatientDob() != null) {
                String formattedDobString = DateUtil.getDateString(covidStatus.getPatientDob(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);
                patientDobText.setText(getResources().getString(R.string.wp_infection_control_dateofbirth_label, formattedDobString));
                patientDobText.setContentDescription(getResources().getString(R.string.wp_infection_control_dateofbirth_accessibility_label, formattedDobString));
            } else {
                patientDobText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A card type counts as available only when it is in the set and its organization is known;
     * loading, population, banners and logos all branch on this.
     */
    private boolean isTestResultAvailable() {
        return availableHealthCards.contains(BannerUtils.HealthCardType.TEST_RESULT) && testResultOrg != null;
    }

    private boolean isVaccineAvailable() {
        return availableHealthCards.contains(BannerUtils.HealthCardType.VACCINE) && vaccineOrg != null;
    }

    /**
     * Fetch the barcodes from the barcode endpoint
     */
    public void loadBarcodes() {
        // For an unavailable card, false and a null organization ID are passed; the availability
        // check first guarantees the organization is non-null before isExternal or
        // getOrganizationID is called on it.
        boolean vaccIsExt = isVaccineAvailable() && vaccineOrg.isExternal();
        String vaccOrgId = isVaccineAvailable() ? vaccineOrg.getOrganizationID() : null;
        boolean trIsExt = isTestResultAvailable() && testResultOrg.isExternal();
        String trOrgId = isTestResultAvailable() ? testResultOrg.getOrganizationID() : null;

        WebService<GetCovidBarcodeResponse> barcodeWS =
                GetCovidBarcodeResponse.getBarcodeWebService(patientContext, vaccIsExt, vaccOrgId, trIsExt, trOrgId);
        // Both listeners are attached before run, so the success path reaches
        // handleBarcodeResponse and the failure path reaches handleLoadError.
        barcodeWS.setCompleteListener(this::handleBarcodeResponse);
        barcodeWS.setErrorListener(this::handleLoadError);
        barcodeWS.run();
    }

    /**
     * Shows the external org logos in the headers of the cards,
     * hiding them for organizations that are not external
     */
    public void bindExternalOrgLogos() {
        // The logo is hidden only for an available, non-external organization. The else branch
        // also runs when the card is unavailable; then vaccineOrg may be null, and the description
        // is skipped but the icon is still shown and made clickable.
        if (isVaccineAvailable() && !vaccineOrg.isExternal()) {
            externalVaccinationIcon.setVisibility(View.GONE);
        } else {
            // org logos are only loaded when enabled
            if (ImageLoader.shouldUseOrgLogoCE(ContextProvider.get().getContext()) && getContext() != null) {
                ImageLoader.displayOrganizationLogo(getContext(), vaccineOrg, externalVaccinationIcon);
            }
            if (vaccineOrg != null) {
                externalVaccinationIcon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label,
                        vaccineOrg.getOrganizationName()));
            }
            externalVaccinationIcon.setVisibility(View.VISIBLE);

            InstrumentationCallbacks.setOnClickListenerCalled(externalVaccinationIcon, this::openVaccineOrganization);
        }
        // Same logic as the vaccine logo, applied to the test-result organization and icon.
        if (isTestResultAvailable() && !testResultOrg.isExternal()) {
            externalTestResultIcon.setVisibility(View.GONE);
        } else {
            // org logos are only loaded when enabled
            if (ImageLoader.shouldUseOrgLogoCE(ContextProvider.get().getContext()) && getContext() != null) {
                ImageLoader.displayOrganizationLogo(getContext(), testResultOrg, externalTestResultIcon);
            }
            if (testResultOrg != null) {
                externalTestResultIcon.setContentDescription(getResources().getString(R.string.wp_community_outside_organization_name_label,
                        testResultOrg.getOrganizationName()));
            }
            externalTestResultIcon.setVisibility(View.VISIBLE);

            InstrumentationCallbacks.setOnClickListenerCalled(externalTestResultIcon, this::openTestResultOrganization);
        }
    }

    /**
     * Reads the arguments, binds all views and starts loading the barcodes.
     */
    public void refreshViews() {
        // Order matters. readArguments must come first because every later step reads its fields.
        // bindUnavailableBanners hides the link button before a successful load can show it.
        // loadBarcodes comes last because its callbacks fill views the earlier steps prepared.
        readArguments();
        bindExternalOrgLogos();
        bindPatientHeader();
        bindStatusTexts();
        applyBackgroundColor();
        bindUnavailableBanners();
        loadBarcodes();
    }

    /** Refreshes the status texts on the cards based on fetched statuses */
    public void bindStatusTexts() {
        // In partial generation the status shows the qualified vaccine count, which is used both
        // to pick the plural form and as the format argument; e.g. 2 fills the plural text with 2.
        if (covidStatus.getVaccinationHealthCardBannerType().isPartialGeneration()) {
            int qualifiedCovidVaccineCount = covidStatus.countQualifiedVaccines();
            String statusText = getResources().getQuantityString(
                    R.plurals.wp_infection_control_qr_display_vaccination_skew_status,
                    qualifiedCovidVaccineCount, qualifiedCovidVaccineCount);
            vaccinationStatusText.setText(statusText);
        } else {
            String vaccinationStatusTextString = CovidStatusFormatter.getVaccineStatusText(getContext(), covidStatus.getVaccineStatus(), covidStatus.getVaccineDosesAdministered(), false);
            vaccinationStatusText.setText(vaccinationStatusTextString);
            // The success color and check icon are applied only for a Completed status with the
            // green light on; otherwise the layout's color and icon stay.
            if (covidStatus.getVaccineStatus() == CovidVaccineStatus.Completed && covidStatus.showVaccineGreenLight()) {
                vaccinationStatusText.setTextColor(BannerUtils.successColor);
                vaccinationStatusIcon.setImageResource(R.drawable.wp_icon_circle_check);
            }
        }

        // The first supporting result is treated as the latest; an empty list passes null to the
        // formatter.
        CovidTestResult latestResult = covidStatus.getSupportingTestResults().isEmpty() ? null : covidStatus.getSupportingTestResults().get(0);
        String testResultStatusTextString = CovidStatusFormatter.getTestTimeSummary(getContext(), covidStatus.getTestingStatus(), latestResult);
        testResultStatusText.setText(testResultStatusTextString);

        // Only a Detected status tints the text and icon with the alert color; other statuses keep
        // the layout defaults.
        if (covidStatus.getTestingStatus() == CovidTestingStatus.Detected) {
            testResultStatusText.setTextColor(BannerUtils.alertColor);
            testResultsStatusIcon.setColorFilter(BannerUtils.alertColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, which adds it itself; the root is kept for
        // the view lookups in onViewCreated and the null check in populateBarcodes.
        rootView = inflater.inflate(R.layout.covid_barcode_display_fragment, container, false);
        return rootView;
    }

    /**
     * Each lifecycle override reports to the instrumentation helper before calling the superclass.
     */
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView is the same view onCreateView returned, so looking up from it is equivalent to
        // using the view parameter.
        scrollView = rootView.findViewById(R.id.covid_qr_display_scrollview);
        patientPhotoContainer = rootView.findViewById(R.id.covid_qr_display_patient_photo_container);
        patientPhoto = rootView.findViewById(R.id.wp_covid_qr_display_patient_photo);
        patientNameText = rootView.findViewById(R.id.wp_covid_qr_display_patient_name);
        patientDobText = rootView.findViewById(R.id.wp_covid_qr_display_patient_dob);
        introText = rootView.findViewById(R.id.covid_qr_display_intro_text);

        vciButton = rootView.findViewById(R.id.covid_qr_display_vci_container);
        vaccinationStatusIcon = rootView.findViewById(R.id.covid_qr_display_vaccination_status_icon);
        vaccinationBannerCard = rootView.findViewById(R.id.covid_qr_display_vaccination_banner_card);
        vaccinationCard = rootView.findViewById(R.id.covid_qr_display_vaccination_card);
        vaccinationBarcodeContainer = rootView.findViewById(R.id.covid_qr_display_vaccination_barcode_container);
        vaccinationStatusText = rootView.findViewById(R.id.covid_qr_display_vaccination_status);
        externalVaccinationIcon = rootView.findViewById(R.id.covid_qr_display_external_vacc_icon);

        testResultsStatusIcon = rootView.findViewById(R.id.covid_qr_display_test_results_status_icon);
        testResultBannerCard = rootView.findViewById(R.id.covid_qr_display_test_result_banner_card);
        testResultCard = rootView.findViewById(R.id.covid_qr_display_test_result_card);
        testResultBarcodeContainer = rootView.findViewById(R.id.covid_qr_display_test_result_barcode_container);
        testResultStatusText = rootView.findViewById(R.id.covid_qr_display_test_result_status);
        externalTestResultIcon = rootView.findViewById(R.id.covid_qr_display_external_test_icon);
        loadingView = rootView.findViewById(R.id.covid_qr_loadingview);

        // The loading view stays up and the content stays hidden until populateBarcodes swaps
        // them.
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        // Must follow the lookups above, because every binding step writes to these view fields.
        refreshViews();

    }
}
