/*
 * Shows one administered COVID vaccine dose: its dose line and date, vaccine name, optional detail
 * rows, and one banner chosen from the dose's reconciliation flags. The constructor stores the
 * patient context, status and listener, takes the organization info from the status and inflates
 * the layout with everything optional hidden; bind must then be called, because it alone sets the
 * vaccine and theme that every banner and dialog method reads. When the patient's organization has
 * the COVID_VACCINE_RECONCILIATION feature, setupVaccineSubtextBannerUI picks among care-team,
 * unreconciled, verified, deleted and plain warning banners; otherwise only the small warning card
 * can appear. The confirm and remove buttons open an alert dialog whose positive answer sends an
 * Add or Remove reconcile request, then hands the new status to the listener on success or shows
 * an error banner on any failure.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.interfaces.CovidStatusListener;
import com.brivitra.patientengagement.infectioncontrol.models.CovidAdministeredVaccine;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.PatientReconAction;
import com.brivitra.patientengagement.infectioncontrol.models.ReconcileCovidVaccinationResponse;
import com.brivitra.patientengagement.infectioncontrol.models.ReconciledVaccine;
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils;
import com.brivitra.patientengagement.infectioncontrol.webservice.InfectionControlWebServiceProvider;

/**
 * Extends LinearLayout so that initViews can inflate the layout with this view as its root and
 * attach the children directly.
 */
public class CovidVaccineDoseSubtextView extends LinearLayout {




    //region members
    private IPETheme theme;
    /**
     * Set only by bind with a non-null dose; the banner, dialog and request methods all read it,
     * so they rely on bind having run first.
     */
    private CovidAdministeredVaccine vaccine;
    /**
     * When true, a dose that can be reconciled gets only the small warning card, not the care-team
     * banner and its buttons.
     */
    private boolean compactMode;

    /** Subtext banner nib views */
    private LinearLayout subtextBannerHolder;
    /**
     * Carries the care-team prompt, the loading spinner and the error message; the colored
     * background goes on subtextBannerHolder, not on this view.
     */
    private LinearLayout subtextBanner;
    private ImageView subtextBannerIcon;
    private ProgressBar subtextBannerLoading;
    private MyChartTextView subtextBannerTitle;
    private MyChartTextView subtextBannerText;
    /**
     * Shown only by showCareTeamBanner, and only when covidStatus.canReconcileDirectly() is false.
     */
    private MyChartTextView notShareableWarning;

    /** Dose details views */
    private LinearLayout doseDetailsContainer;
    /**
     * Each detail label and value pair below is hidden together by bind when the value is null or
     * blank.
     */
    private MyChartTextView doseDateText;
    private MyChartTextView manufacturerLabel;
    private MyChartTextView lotLabel;
    private MyChartTextView locationLabel;
    private MyChartTextView givenByLabel;
    private MyChartTextView nameText;
    private MyChartTextView manufacturerText;
    private MyChartTextView lotText;
    private MyChartTextView locationText;
    private MyChartTextView givenByText;

    /** Banner card view */
    private BannerCardView bannerCard;

    /** Button layout views */
    private LinearLayout buttonHolder;
    /**
     * Wired to the add dialog by setupActionButtons; disableButtons turns it and denyButton off
     * when either request starts.
     */
    private CoreButton confirmButton;
    private CoreButton denyButton;

    /** Status banner views */
    private LinearLayout statusBanner;
    /**
     * The status banner views are shared by the unreconciled, verified and deleted banners;
     * statusBannerButton is made visible only by the deleted banner when a questionnaire value
     * exists.
     */
    private ImageView statusBannerIcon;
    private MyChartTextView statusBannerTitle;
    private MyChartTextView statusBannerText;
    private CoreButton statusBannerButton;

    /**
     * Read from covidStatus.getVaccineStatusOrganizationInfo() at construction; both reconcile
     * requests send its external flag and organization ID.
     */
    private PEOrganizationInfo organizationInfo;
    /**
     * Receives the new CovidStatus after a successful add or remove and opens the secondary link
     * from the deleted banner; when it is null, full mode shows no care-team banner.
     */
    private CovidStatusListener callback;
    /**
     * Supplies the organization for the reconciliation feature check and is passed to both alert
     * dialogs and both web service calls.
     */
    private PatientContext patientContext;

    /**
     * Supplies the questionnaire value that switches dialog and button texts, the
     * canReconcileDirectly flag, and the full administered vaccine list sent with every reconcile
     * request.
     */
    private CovidStatus covidStatus;
    //endregion

    public int getLayoutId() {
        // Layout that initViews inflates into this view.
        return R.layout.covid_status_vaccine_dose_subtext;
    }

    /**
     * Inflates the layout, looks up every child view once, then hides the five optional parts so
     * nothing shows until bind chooses what to display.
     */
    private void initViews(final Context context){
        View view = View.inflate(context, getLayoutId(), this);

        subtextBannerHolder = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_banner_holder);
        subtextBanner = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_banner);
        subtextBannerIcon = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_banner_icon);
        subtextBannerLoading = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_banner_loading);
        subtextBannerTitle = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_banner_title);
        subtextBannerText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_banner_text);
        notShareableWarning = view.findViewById(R.id.wp_covid_status_vaccine_dose_not_shareable_warning);
        doseDetailsContainer = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_dose_details_container);
        doseDateText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_dose_date);
        manufacturerLabel = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_manufacturer_label);
        lotLabel = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_lot_label);
        locationLabel = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_location_label);
        givenByLabel = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_givenby_label);
        nameText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_name);
        manufacturerText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_manufacturer);
        lotText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_lot);
        locationText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_location);
        givenByText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_givenby);
        bannerCard = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_bannercard);
        buttonHolder = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_button_holder);
        confirmButton = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_confirm_vaccination);
        denyButton = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_delete_vaccination);
        statusBanner = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_status_banner);
        statusBannerIcon = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_status_banner_icon);
        statusBannerTitle = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_status_banner_title);
        statusBannerText = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_status_banner_text);
        statusBannerButton = view.findViewById(R.id.wp_covid_status_vaccine_dose_subtext_status_banner_button);

        subtextBanner.setVisibility(GONE);
        bannerCard.setVisibility(GONE);
        statusBanner.setVisibility(GONE);
        notShareableWarning.setVisibility(GONE);
        buttonHolder.setVisibility(GONE);
    }

    /**
     * Builds the remove dialog; its positive button starts the delete request and its negative
     * button gets no listener, so going back runs nothing here.
     */
    private void showRemoveConfirmDialog(View view)
    {
        String title;
        String message;
        String confirmationButtonTitle;
        // A non-blank questionnaire value selects the remove texts; without one the
        // no_questionnaire variants are used, and both messages embed the administration date in
        // MEDIUM_MONTH_DATE_YEAR style.
        if (!StringUtils.isNullOrWhiteSpace(covidStatus.getVaccineQuestionnaireEpichttp()))
        {
            title = getResources().getString(R.string.wp_infection_control_recon_confirm_remove_popup_title);
            message = getResources().getString(R.string.wp_infection_control_recon_confirm_remove_popup_message, DateUtil.getDateString(vaccine.getAdministrationDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
            confirmationButtonTitle = getResources().getString(R.string.wp_infection_control_recon_confirm_remove_popup_button);
        }
        else
        {
            title = getResources().getString(R.string.wp_infection_control_recon_confirm_remove_popup_title_no_questionnaire);
            message = getResources().getString(R.string.wp_infection_control_recon_confirm_remove_popup_message_no_questionnaire, DateUtil.getDateString(vaccine.getAdministrationDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
            confirmationButtonTitle = getResources().getString(R.string.wp_infection_control_recon_confirm_remove_popup_button_no_questionnaire);
        }

        String goBackButtonTitle = getResources().getString(R.string.wp_infection_control_recon_confirm_back_popup_button);
        AlertUtil.AlertDialogFragment dialogFragment = AlertUtil.makeAlertFragment(getContext(), patientContext, title, message, true);
        dialogFragment.addPositiveButton(confirmationButtonTitle, (dialog, which) -> {
            onRemoveConfirmed(dialog, which);
        });
        dialogFragment.addNegativeButton(goBackButtonTitle, null);
        // The dialog is launched only when the context is an IComponentHost; with any other
        // context the tap shows nothing and no request is sent.
        if (getContext() instanceof IComponentHost) {
            ((IComponentHost) getContext()).launchComponentFragment(dialogFragment, NavigationType.ALERT);
        }
    }

    /**
     * Only the deleted banner's button is wired to this, and the link itself is opened by the
     * listener.
     */
    private void handleEnterDetailsClick(View view) {
        callback.openSecondaryLink();
    }

    /**
     * Moves accessibility focus to the status title; showVerifiedBanner posts it 500 ms after
     * setting the banner up.
     */
    private void focusStatusTitle() {
        statusBannerTitle.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }

    /**
     * Posted 500 ms after showDeletedBanner sets its texts, with the same effect on the status
     * title.
     */
    private void focusDeletedStatusTitle() {
        statusBannerTitle.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
    }


    /**
     * Used for both a failed request and an unsuccessful response, from add as well as remove; it
     * paints the holder with the negative background, hides the status banner and buttons, and
     * swaps in the error icon, description and texts.
     */
    private void showErrorBanner(){
        applyBannerColor(subtextBannerHolder, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR));
        subtextBanner.setVisibility(View.VISIBLE);
        subtextBannerText.setVisibility(View.VISIBLE);
        statusBanner.setVisibility(GONE);
        buttonHolder.setVisibility(GONE);
        subtextBannerIcon.setImageResource(R.drawable.exclamationcircle);
        subtextBannerIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_alert_banner_icon_accessibility_text));
        subtextBannerTitle.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
        subtextBannerTitle.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR));
        subtextBannerTitle.setText(getResources().getString(R.string.wp_infection_control_recon_vaccination_error_title));
        subtextBannerText.setText(getResources().getString(R.string.wp_infection_control_recon_vaccination_error_message));
    }

    /**
     * showStatusBanner runs first so the holder color, subtext banner and buttons are cleared
     * before the warning styling is applied to statusBanner.
     */
    private void showUnreconciledBanner(){
        showStatusBanner();
        applyBannerColor(statusBanner, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        statusBannerIcon.setImageResource(R.drawable.warning_banner_icon);
        statusBannerIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
        statusBannerTitle.setText(getResources().getString(R.string.wp_infection_control_vaccination_unreconciled_banner_title));
        statusBannerText.setText(getResources().getString(R.string.wp_infection_control_vaccination_banner_description_main));
    }

    /**
     * Passing the clear color makes applyBannerColor remove the holder's background rather than
     * tint it.
     */
    private void resetSubtextBanner(){
        applyBannerColor(subtextBannerHolder, getResources().getColor(R.color.wp_Clear));
        subtextBanner.setVisibility(View.GONE);
        statusBanner.setVisibility(View.GONE);
        buttonHolder.setVisibility(View.GONE);
    }

    /**
     * Shows the subtext banner with its title only, colors the holder with the warning background
     * and makes the button row visible.
     */
    private void showCareTeamBanner(){
        applyBannerColor(subtextBannerHolder, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        subtextBanner.setVisibility(View.VISIBLE);
        statusBanner.setVisibility(View.GONE);
        buttonHolder.setVisibility(View.VISIBLE);
        subtextBannerTitle.setText(getResources().getString(R.string.wp_infection_control_recon_send_careteam_message_title));
        subtextBannerText.setVisibility(GONE);

        // A dose that cannot be reconciled directly also gets the requires-review warning;
        // otherwise the warning is kept hidden.
        if (!covidStatus.canReconcileDirectly()) {
            notShareableWarning.setText(getResources().getString(R.string.wp_infection_control_recon_requires_review_warning));
            notShareableWarning.setVisibility(View.VISIBLE);
        } else {
            notShareableWarning.setVisibility(View.GONE);
        }

        setupActionButtons();
    }

    /**
     * Both requests started from these buttons read organizationInfo's external flag and ID, so
     * with null organization info the buttons keep their layout text and get no click listeners.
     */
    private void setupActionButtons(){
        if (organizationInfo == null)
            return;

        confirmButton.setText(getResources().getString(R.string.wp_infection_control_recon_confirm_vaccination));
        // The deny label follows the same questionnaire test as the remove dialog, so the button
        // and the dialog always match.
        if (!StringUtils.isNullOrWhiteSpace(covidStatus.getVaccineQuestionnaireEpichttp()))
        {
            denyButton.setText(getResources().getString(R.string.wp_infection_control_recon_deny_vaccination));
        }
        else
        {
            denyButton.setText(getResources().getString(R.string.wp_infection_control_recon_deny_vaccination_no_questionnaire));
        }
        // Only the deny button is restyled; the confirm button keeps its layout priority and tone.
        denyButton.setPriority(ButtonPriority.SECONDARY);
        denyButton.setTone(ButtonTone.NEGATIVE);
        confirmButton.setOnClickListener((view) -> {
            showAddConfirmDialog(view);
        });
        denyButton.setOnClickListener((view) -> {
            showRemoveConfirmDialog(view);
        });
    }

    /**
     * Common base for the status banners: it clears the holder background and hides the subtext
     * banner, the buttons and statusBannerButton, and callers then style statusBanner themselves.
     */
    private void showStatusBanner(){
        applyBannerColor(subtextBannerHolder, getResources().getColor(R.color.wp_Clear));
        subtextBanner.setVisibility(View.GONE);
        statusBanner.setVisibility(View.VISIBLE);
        buttonHolder.setVisibility(View.GONE);
        statusBannerButton.setVisibility(View.GONE);
    }

    /**
     * Locks both buttons, swaps the icon for the spinner and focuses the title before sending the
     * request, so the pending state shows while it runs.
     */
    private void startDeleteVaccination(){
        disableButtons();
        subtextBannerLoading.setVisibility(View.VISIBLE);
        subtextBannerTitle.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
        subtextBannerIcon.setVisibility(GONE);

        // The request names this dose by its URI with the Remove action, and the whole
        // administered vaccine list from covidStatus goes along with it.
        ReconciledVaccine vaccineToReconcile = new ReconciledVaccine(vaccine.getUri(), PatientReconAction.Remove);
        WebService removeWebService = (WebService) InfectionControlWebServiceProvider.getInstance().reconcileCovidVaccination(patientContext, organizationInfo.isExternal(), organizationInfo.getOrganizationID(), vaccineToReconcile, true, covidStatus.getAdministeredVaccines());
        // The cast fixes the response type the complete listener receives as
        // ReconcileCovidVaccinationResponse.
        removeWebService.setCompleteListener((OnWebServiceCompleteListener<ReconcileCovidVaccinationResponse>) response -> {
            onRemoveResponse(response);
        });
        removeWebService.setErrorListener(error -> {
            onRemoveFailed(error);
        });
        // Both listeners are attached before run, so whichever result comes back reaches
        // onRemoveResponse or onRemoveFailed.
        removeWebService.run();
    }

    /**
     * The dialog and button arguments are not used; confirming simply starts the delete.
     */
    private void onRemoveConfirmed(DialogInterface dialog, int which) {
        startDeleteVaccination();
    }

    /**
     * Restores the icon in place of the spinner, then treats the call as successful only when the
     * response, its recon info and isSuccess() all hold; on success the listener gets the new
     * status and this view's banners are left unchanged.
     */
    private void onRemoveResponse(ReconcileCovidVaccinationResponse response){
        subtextBannerLoading.setVisibility(View.GONE);
        subtextBannerIcon.setVisibility(View.VISIBLE);

        // For example, a response whose getCovidReconInfo() is null shows the error banner, just
        // as a network failure does.
        if (response == null || response.getCovidReconInfo() == null || !response.getCovidReconInfo().isSuccess()){
            showErrorBanner();
        }
        else
            callback.onStatusUpdate(response.getNewCovidStatus());
    }

    /**
     * The exception is not inspected; every failure gets the same generic error banner.
     */
    private void onRemoveFailed(WebServiceFailedException exception){
        subtextBannerLoading.setVisibility(View.GONE);
        subtextBannerIcon.setVisibility(View.VISIBLE);
        showErrorBanner();
    }

    //Method to disable both buttons
    private void disableButtons(){
        // Both buttons are turned off together so neither can start a further request while one is
        // in flight.
        confirmButton.setDisabled(true);
        denyButton.setDisabled(true);
    }

    /**
     * A null dose hides the whole view and returns before any field is set; otherwise it stores
     * the dose, theme and mode, fills the dose line, name and detail rows, and then picks a
     * banner.
     */
    public void bind(@Nullable CovidAdministeredVaccine vaccine, boolean showAvailableBanner, IPETheme theme, boolean inCompactMode)
    {
        if(vaccine == null){
            setVisibility(View.GONE);
            return;
        }
        this.vaccine = vaccine;
        this.theme = theme;
        this.compactMode = inCompactMode;

        // A dose number of -1 uses the format without a number, so only the date appears; dose 2
        // passes "2" and the formatted date to the numbered format.
        if (vaccine.getDoseNumber() == -1) {
            doseDateText.setText(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_dose_subtext_dose_date_without_dose_number, DateUtil.getDateString(vaccine.getAdministrationDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)));
        } else {
            doseDateText.setText(getResources().getString(R.string.wp_infection_control_covid_vaccine_status_dose_subtext_dose_date, String.valueOf(vaccine.getDoseNumber()), DateUtil.getDateString(vaccine.getAdministrationDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR)));
        }

        nameText.setText(vaccine.getName());

        // A null or blank manufacturer hides both the label and the value; the same rule follows
        // for lot, location and given-by.
        if(!StringUtils.isNullOrWhiteSpace(vaccine.getManufacturer()))
            manufacturerText.setText(vaccine.getManufacturer());
        else{
            manufacturerLabel.setVisibility(GONE);
            manufacturerText.setVisibility(GONE);
        }

        if(!StringUtils.isNullOrWhiteSpace(vaccine.getLotNumber()))
            lotText.setText(vaccine.getLotNumber());
        else{
            lotLabel.setVisibility(GONE);
            lotText.setVisibility(GONE);
        }

        if(!StringUtils.isNullOrWhiteSpace(vaccine.getLocation()))
            locationText.setText(vaccine.getLocation());
        else{
            locationLabel.setVisibility(GONE);
            locationText.setVisibility(GONE);
        }

        if(!StringUtils.isNullOrWhiteSpace(vaccine.getGivenBy()))
            givenByText.setText(vaccine.getGivenBy());
        else{
            givenByLabel.setVisibility(GONE);
            givenByText.setVisibility(GONE);
        }

        // Organizations that support vaccine reconciliation use the reconciliation banners
        if (patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION)) {
            setupVaccineSubtextBannerUI(showAvailableBanner);
            return;
        }

        // With showAvailableBanner false, a dose from an organization without reconciliation gets
        // no banner at all.
        if (showAvailableBanner)
        {
            String bannerDesc = getContext().getString(R.string.wp_infection_control_vaccination_banner_description_main);
            String bannerTitle;
            // Lack of health wallet support is tested first, so a dose that is both unsupported
            // and unreconciled gets the unsupported title; a supported, reconciled dose returns
            // with the card still hidden.
            if(!vaccine.isHealthWalletSupported()){
                bannerTitle = getContext().getString(R.string.wp_infection_control_vaccination_unsupported_banner_title);
            }
            else if (!vaccine.isReconciled()) {
                bannerTitle = getContext().getString(R.string.wp_infection_control_vaccination_unreconciled_banner_title);
            }
            else
                return;

            // Both titles use the same main description text and the small card size.
            bannerCard.setBannerSize(BannerCardView.BannerSize.Small);
            BannerUtils.showWarningBanner(getContext(), bannerCard,
                    bannerTitle,
                    bannerDesc,
                    theme);
        }
    }

    /**
     * Unlike the remove dialog, the add dialog uses one set of texts whatever the questionnaire
     * value; its positive button starts the add request.
     */
    private void showAddConfirmDialog(View view) {
        String title = getResources().getString(R.string.wp_infection_control_recon_confirm_add_popup_title);
        String message = getResources().getString(R.string.wp_infection_control_recon_confirm_add_popup_message, DateUtil.getDateString(vaccine.getAdministrationDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
        String confirmationBtnTitle = getResources().getString(R.string.wp_infection_control_recon_confirm_add_popup_button);
        String goBackButtonTitle = getResources().getString(R.string.wp_infection_control_recon_confirm_back_popup_button);
        AlertUtil.AlertDialogFragment dialogFragment = AlertUtil.makeAlertFragment(getContext(), patientContext, title, message, true);
        dialogFragment.addPositiveButton(confirmationBtnTitle, (dialog, which) -> {
            onAddConfirmed(dialog, which);
        });
        dialogFragment.addNegativeButton(goBackButtonTitle, null);
        if (getContext() instanceof IComponentHost) {
            ((IComponentHost) getContext()).launchComponentFragment(dialogFragment, NavigationType.ALERT);
        }
    }

    /**
     * The dialog and button arguments are not used; confirming simply starts the add.
     */
    private void onAddConfirmed(DialogInterface dialog, int which) {
        startAddVaccination();
    }

    /**
     * A color equal to the wp_Clear resource removes the background; any other color sets the
     * bordered banner drawable and tints it.
     */
    private void applyBannerColor(View targetView, @ColorInt int bannerColor)
    {
        if(bannerColor == getResources().getColor(R.color.wp_Clear)){
            targetView.setBackground(null);
            return;
        }
        // mutate() gives this view its own drawable state, so tinting it does not change other
        // views that load the same drawable.
        targetView.setBackground(getResources().getDrawable(R.drawable.bordered_banner));
        Drawable backgroundDrawable = targetView.getBackground();
        // A background that is not a GradientDrawable keeps the bordered drawable untinted.
        if (backgroundDrawable instanceof GradientDrawable) {
            ((GradientDrawable) backgroundDrawable.mutate()).setColor(bannerColor);
        }
    }

    /**
     * Mirrors startDeleteVaccination step for step, but sends the Add action for this dose's URI.
     */
    private void startAddVaccination() {
        disableButtons();
        subtextBannerLoading.setVisibility(View.VISIBLE);
        subtextBannerTitle.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
        subtextBannerIcon.setVisibility(GONE);

        ReconciledVaccine vaccineToReconcile = new ReconciledVaccine(vaccine.getUri(), PatientReconAction.Add);
        WebService addWebService = (WebService) InfectionControlWebServiceProvider.getInstance().reconcileCovidVaccination(patientContext, organizationInfo.isExternal(), organizationInfo.getOrganizationID(), vaccineToReconcile, true, covidStatus.getAdministeredVaccines());
        addWebService.setCompleteListener((OnWebServiceCompleteListener<ReconcileCovidVaccinationResponse>) response -> {
            onAddResponse(response);
        });
        addWebService.setErrorListener(error -> {
            onAddFailed(error);
        });
        addWebService.run();
    }

    /**
     * The same success test as onRemoveResponse: the response, its recon info and isSuccess() must
     * all hold, or the error banner shows.
     */
    private void onAddResponse(ReconcileCovidVaccinationResponse response){
        subtextBannerLoading.setVisibility(View.GONE);
        subtextBannerIcon.setVisibility(View.VISIBLE);

        if (response == null || response.getCovidReconInfo() == null || !response.getCovidReconInfo().isSuccess()){
            showErrorBanner();
        }
        else
            callback.onStatusUpdate(response.getNewCovidStatus());
    }

    /**
     * Any failure of the add call ends with the spinner hidden, the icon restored and the generic
     * error banner shown.
     */
    private void onAddFailed(WebServiceFailedException exception){
        subtextBannerLoading.setVisibility(View.GONE);
        subtextBannerIcon.setVisibility(View.VISIBLE);
        showErrorBanner();
    }

    /**
     * covidStatus must be non-null because organization info is read from it here; the theme is
     * not set until bind, so the banner methods that read it depend on bind.
     */
    public CovidVaccineDoseSubtextView(Context context, PatientContext patientContext, CovidStatus covidStatus, CovidStatusListener callback)
    {
        super(context);
        this.patientContext = patientContext;
        this.organizationInfo = covidStatus.getVaccineStatusOrganizationInfo();
        this.covidStatus = covidStatus;
        this.callback = callback;
        initViews(context);
    }

    /**
     * The title and message depend on canReconcileDirectly: a direct reconcile reads as verified,
     * otherwise as a submitted request; focus moves to the title 500 ms later rather than at once.
     */
    private void showVerifiedBanner(){
        showStatusBanner();

        applyBannerColor(statusBanner, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR));
        statusBannerIcon.setImageResource(R.drawable.wp_icon_circle_check_outline);
        statusBannerIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_success_banner_icon_accessibility_text));
        statusBannerTitle.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.POSITIVE_TEXT_COLOR));
        if (covidStatus.canReconcileDirectly()) {
            statusBannerTitle.setText(getResources().getString(R.string.wp_infection_control_recon_vaccination_verified_title));
            statusBannerText.setText(getResources().getString(R.string.wp_infection_control_recon_vaccination_verified_message));
        } else {
            statusBannerTitle.setText(getResources().getString(R.string.wp_infection_control_vaccine_request_submitted_title));
            statusBannerText.setText(getResources().getString(R.string.wp_infection_control_vaccine_request_submitted_message));
        }

        statusBannerTitle.postDelayed(this::focusStatusTitle,500 );
    }

    /**
     * Hides the dose details and the dose line so only the banner remains; with a questionnaire
     * value it adds the explanatory text and a neutral button that opens the secondary link, and
     * without one it hides the text.
     */
    private void showDeletedBanner(){
        showStatusBanner();

        doseDetailsContainer.setVisibility(GONE);
        doseDateText.setVisibility(GONE);

        applyBannerColor(statusBanner, theme.getBrandedColor(getContext(), IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR));
        statusBannerIcon.setImageResource(R.drawable.information_circle_with_outline);
        statusBannerIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_information_banner_icon_accessibility_text));
        statusBannerTitle.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        statusBannerTitle.setText(getResources().getString(R.string.wp_infection_control_recon_vaccination_deleted_title));
        if (!StringUtils.isNullOrWhiteSpace(covidStatus.getVaccineQuestionnaireEpichttp())) {
            statusBannerText.setVisibility(VISIBLE);
            statusBannerText.setText(getResources().getString(R.string.wp_infection_control_recon_enter_details_add_dose));
            statusBannerButton.setText(getResources().getString(R.string.wp_infection_control_enter_vaccine_details_button_text));
            statusBannerButton.setTone(ButtonTone.NEUTRAL);
            statusBannerButton.setVisibility(VISIBLE);
            statusBannerButton.setOnClickListener((view) -> {
                handleEnterDetailsClick(view);
            });
        } else {
            statusBannerText.setVisibility(GONE);
        }

        statusBannerTitle.postDelayed(this::focusDeletedStatusTitle,500 );
    }

    /**
     * The dose flags are tested in a fixed order and only the first one that holds picks a banner:
     * can be reconciled, pending, just added, just discarded, then the fallback.
     */
    private void setupVaccineSubtextBannerUI(boolean showAvailableBanner) {
        if(vaccine.isCanBeReconciled()) {
            // In compact mode a reconcilable dose gets only the small warning card; in full mode
            // it gets the care-team banner and buttons only when a listener exists, so with a null
            // listener nothing is shown.
            if (compactMode) {
                String bannerDesc = getContext().getString(R.string.wp_infection_control_vaccination_banner_description_main);
                String bannerTitle = getContext().getString(R.string.wp_infection_control_vaccination_unreconciled_banner_title);
                bannerCard.setBannerSize(BannerCardView.BannerSize.Small);
                BannerUtils.showWarningBanner(getContext(), bannerCard,
                        bannerTitle,
                        bannerDesc,
                        theme);
            } else if (callback != null) {
                showCareTeamBanner();
            }
        }
        else if(vaccine.hasPendingReconciliation()) {
            showUnreconciledBanner();
        }
        else if(vaccine.hasJustBeenAdded()){
            showVerifiedBanner();
        }
        else if(vaccine.hasJustBeenDiscarded()){
            showDeletedBanner();
        }
        else {
            // The fallback first clears any subtext or status banner, then shows at most one small
            // warning card.
            resetSubtextBanner();
            String bannerDesc = getContext().getString(R.string.wp_infection_control_vaccination_banner_description_main);
            String bannerTitle;
            // For example, with showAvailableBanner false an unsupported, unreconciled dose falls
            // through to the unreconciled title; a reconciled dose gets no card in that case.
            if (showAvailableBanner && !vaccine.isHealthWalletSupported()) {
                bannerTitle = getContext().getString(R.string.wp_infection_control_vaccination_unsupported_banner_title);
                bannerCard.setBannerSize(BannerCardView.BannerSize.Small);
                BannerUtils.showWarningBanner(getContext(), bannerCard,
                        bannerTitle,
                        bannerDesc,
                        theme);
            } else if (!vaccine.isReconciled()) {
                bannerTitle = getContext().getString(R.string.wp_infection_control_vaccination_unreconciled_banner_title);
                bannerCard.setBannerSize(BannerCardView.BannerSize.Small);
                BannerUtils.showWarningBanner(getContext(), bannerCard,
                        bannerTitle,
                        bannerDesc,
                        theme);
            }
        }
    }
}
