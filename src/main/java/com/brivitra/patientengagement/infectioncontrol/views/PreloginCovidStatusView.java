/*
 * Shows a patient's COVID status before login, switching one inflated layout between a loading
 * view, an error message and the status content as a PreloginCovidStatusModel reports progress.
 * initialize has to run first: it stores the dependencies, registers a resume observer, inflates
 * the views and attaches or creates the model. The model's change listener is
 * onLoadingStatusChanged, which drives every state change. On success the status is bound as
 * either a vaccine or a test headline, with buttons that open details and barcode bottom sheets.
 * If the session has timed out when a sheet is requested, the model is reset and the sheet opens
 * after the next successful load.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidBarcodeBottomSheetFragment;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidStatusBottomSheetFragment;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusSource;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.models.PreloginCovidStatusModel;
import com.brivitra.patientengagement.infectioncontrol.utilities.BannerUtils;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusFormatter;

import java.util.Optional;

public class PreloginCovidStatusView extends FrameLayout implements LiveModel.ILiveModelHolder {

    /**
     * These four are set only by initialize and are passed to the model constructor when no model
     * is supplied; theme also styles both buttons.
     */
    private CovidStatusSource statusSource;
    private LifecycleOwner lifecycleOwner;
    private IPEPhonebookEntry phonebookEntry;
    private IPETheme theme;

    private ViewGroup loadingContainer;
    private View loadingView;
    private ViewGroup contentView;
    private MyChartTextView errorText;

    private ImageView statusIcon;
    private MyChartTextView statusText;
    /**
     * Captured from the layout in bindViews so bindStatus can restore the original icon,
     * description and text colors before each bind.
     */
    private Drawable defaultStatusIcon;
    private CharSequence defaultStatusIconDescription;
    private ColorStateList defaultStatusTextColors;
    private MyChartTextView loadingMessage;
    private MyChartTextView nameText;
    private CoreButton showDetailsButton;
    private CoreButton showBarcodesButton;
    /**
     * Either supplied to initialize or created in loadModel; it stays null until then, which the
     * null checks in the sheet, content and status handlers allow for.
     */
    private PreloginCovidStatusModel model;

    // Set when a sheet was requested after the session timed out; the sheet opens once the status has reloaded.
    private boolean pendingDetailsOpen;
    private boolean pendingBarcodesOpen;

    /**
     * The constructor inflates nothing; the child views exist only after initialize calls
     * bindViews.
     */
    public PreloginCovidStatusView(@NonNull Context context) {
        super(context);
    }

    private void bindViews() {
        // Inflating with this view as root attaches the layout and returns this FrameLayout, so
        // loadingContainer is the view itself.
        loadingContainer = (ViewGroup) View.inflate(getContext(), R.layout.prelogin_covid_fragment, this);

        loadingView = loadingContainer.findViewById(R.id.wp_covid_status_loadingview);
        loadingMessage = loadingView.findViewById(R.id.wp_loading_message);

        contentView = loadingContainer.findViewById(R.id.wp_prelogin_covid_status_content);
        statusIcon = loadingContainer.findViewById(R.id.wp_prelogin_covid_status_icon);
        statusText = loadingContainer.findViewById(R.id.wp_prelogin_covid_status_text);
        defaultStatusIcon = statusIcon.getDrawable();
        defaultStatusIconDescription = statusIcon.getContentDescription();
        defaultStatusTextColors = statusText.getTextColors();
        nameText = loadingContainer.findViewById(R.id.wp_prelogin_covid_name_text);
        showDetailsButton = loadingContainer.findViewById(R.id.wp_prelogin_covid_show_details_button);
        showBarcodesButton = loadingContainer.findViewById(R.id.wp_prelogin_covid_show_barcodes_button);
        errorText = loadingContainer.findViewById(R.id.wp_prelogin_covid_status_errortext);

        // Starts in the loading state so no content shows before the model reports.
        showLoading();

        // The details button is wired here, but the barcodes button gets its listener only in
        // showContent when the banner rule allows it. theme has to be stored before this runs,
        // which initialize ensures by assigning its fields first.
        showDetailsButton.setOnClickListener(this::onShowDetailsClicked);
        showDetailsButton.setThemeOverride(theme);
        showBarcodesButton.setThemeOverride(theme);
    }

    private void bindBarcodesButton() {
        showBarcodesButton.setOnClickListener(this::onShowBarcodesClicked);
    }

    private void onShowDetailsClicked(View v) {
        showDetailsSheet();
    }

    private void onShowBarcodesClicked(View v) {
        showBarcodeSheet();
    }

    /**
     * With a supplied model, the listener is attached and then called once directly, so the view
     * reflects the model's current loading status. Otherwise the loading state is shown and a new
     * model is built from the stored dependencies with the listener. The Application comes from
     * the component provider; a missing API or Application throws IllegalStateException.
     */
    private void loadModel() {
        PreloginCovidStatusModel.StatusChangeListener listener = this::onLoadingStatusChanged;
        if (model != null) {
            model.setChangeListener(listener);
            onLoadingStatusChanged();
        } else {
            showLoading();
            Application application = Optional.ofNullable(((IApplicationComponentAPI) ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class)))
                    .map(IApplicationComponentAPI::getApplication)
                    .orElseThrow(PreloginCovidStatusView::createApplicationNullException);
            model = new PreloginCovidStatusModel(application, lifecycleOwner, statusSource, phonebookEntry, theme, listener);
        }
    }

    private static IllegalStateException createApplicationNullException() {
        return new IllegalStateException("Application is null!");
    }

    /**
     * The fields are assigned before the three calls because the observer needs lifecycleOwner,
     * bindViews needs theme, and loadModel needs every dependency and the bound views.
     */
    public void initialize(LifecycleOwner lifecycleOwner, CovidStatusSource statusSource, IPEPhonebookEntry phonebookEntry, IPETheme theme, PreloginCovidStatusModel model) {
        this.lifecycleOwner = lifecycleOwner;
        this.statusSource = statusSource;
        this.phonebookEntry = phonebookEntry;
        this.theme = theme;
        this.model = model;
        registerLifecycleObserver();
        bindViews();
        loadModel();
    }

    /**
     * Each view is null-checked, so this also works before bindViews has inflated anything.
     */
    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
            loadingMessage.setText(getContext().getString(R.string.wp_infection_control_prelogin_covid_loading_text));
        }

        if (contentView != null) {
            contentView.setVisibility(GONE);
        }

        if (errorText != null) {
            errorText.setVisibility(GONE);
        }
    }

    private void showLoadingError() {
        showErrorText(getContext().getString(R.string.wp_infection_control_prelogin_covid_general_loading_error));
    }

    /**
     * Unlike showLoading, this does not null-check its views, so bindViews has to have run first.
     */
    private void showErrorText(String errorString) {
        errorText.setText(errorString);

        loadingView.setVisibility(GONE);
        contentView.setVisibility(GONE);

        errorText.setVisibility(VISIBLE);
    }

    /**
     * A missing model or status falls back to the general error. The barcodes button is hidden
     * first and shown again only when a patient context exists and BannerUtils approves, so each
     * success decides it afresh.
     */
    private void showContent() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }

        if (errorText != null) {
            errorText.setVisibility(GONE);
        }

        if (model == null || model.getCovidStatus() == null) {
            showLoadingError();
            return;
        }

        CovidStatus covidStatus = model.getCovidStatus();

        showBarcodesButton.setVisibility(GONE);
        if (model.getPatientContext() != null && BannerUtils.shouldShowCovidBanner(covidStatus, model.getPatientContext())) {
            bindBarcodesButton();
            showBarcodesButton.setVisibility(VISIBLE);
        }

        // The patient context may be null here; bindStatus looks up the organization only when the
        // context is non-null.
        bindStatus(covidStatus, model.getPatientContext());
        // bindStatus shows the error text when the status has no text to show.
        if (errorText.getVisibility() == VISIBLE) {
            return;
        }
        contentView.setVisibility(VISIBLE);

        // At most one pending sheet opens per successful load, and details wins over barcodes.
        // Each flag is cleared before its sheet opens, so a further timeout can set it again.
        if (pendingDetailsOpen) {
            pendingDetailsOpen = false;
            showDetailsSheet();
        } else if (pendingBarcodesOpen) {
            pendingBarcodesOpen = false;
            showBarcodeSheet();
        }
    }

    /**
     * Only Completed or InProgress vaccine statuses make the vaccine headline primary, and only
     * Detected, NotDetected or Pending make the test headline primary. Example: an InProgress
     * vaccine with a Detected test shows the vaccine text. A Pending test with any other vaccine
     * status shows the test text. When neither headline is primary, the vaccine branch still runs.
     */
    private void bindStatus(@NonNull CovidStatus status, @NonNull PatientContext context) {
        nameText.setText(getResources().getString(R.string.wp_infection_control_prelogin_covid_primary_text, status.getPatientDisplayName()));

        String statusStr;
        boolean vaccinePrimary = false;
        switch (status.getVaccineStatus()) {
            case Completed:
            case InProgress:
                vaccinePrimary = true;
        }
        boolean testPrimary = false;
        switch (status.getTestingStatus()) {
            case Detected:
            case NotDetected:
            case Pending:
                testPrimary = true;
                break;
        }

        // Restoring the captured defaults keeps an icon, description or color from an earlier bind
        // from carrying over.
        statusIcon.setImageDrawable(defaultStatusIcon);
        statusIcon.setContentDescription(defaultStatusIconDescription);
        statusText.setTextColor(defaultStatusTextColors);

        // The test result is shown only when there is no vaccine status to show.
        if (vaccinePrimary || !testPrimary) {
            IPEOrganization org = context != null ? context.getOrganization() : null;
            // With vaccine reconciliation available and any vaccine not flagged, the syringe
            // warning icon and its accessibility text replace the defaults.
            if (org != null && org.isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && status.hasAnyVaccineNotFlagged()) {
                statusIcon.setImageResource(R.drawable.syringe_emblem_yield);
                statusIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
            }

            // This runs after the warning check, so a completed vaccine with the green light ends
            // with the check image, while any warning description set above stays.
            if(status.getVaccineStatus() == CovidVaccineStatus.Completed && status.showVaccineGreenLight()) {
                statusIcon.setImageResource(R.drawable.wp_icon_circle_check);
                statusText.setTextColor(BannerUtils.successColor);
            }
            statusStr = CovidStatusFormatter.getVaccineStatusText(getContext(), status.getVaccineStatus(), status.getVaccineDosesAdministered(), true);
            // A null vaccine label switches to the general error and leaves statusText with its
            // previous text.
            if (statusStr == null) {
                showLoadingError();
                return;
            }
        } else {
            // De-emphasis needs both the flag and a positive day count. Example: the flag set with
            // 0 days is not de-emphasized, so a Detected result gets the critical beaker and the
            // alert color. With 3 days it gets the plain beaker and the de-emphasized label.
            boolean testingShouldBeDeEmphasized = status.shouldDeEmphasizeMostRecentResult() && status.getDaysToEmphasizeMostRecentResult() > 0;
            if (status.getTestingStatus() == CovidTestingStatus.Detected && !testingShouldBeDeEmphasized) {
                statusIcon.setImageResource(R.drawable.beakerwithcritical_emblem);
                statusText.setTextColor(BannerUtils.alertColor);
            } else {
                statusIcon.setImageResource(R.drawable.beaker_emblem);
            }
            statusStr = CovidStatusFormatter.getTestingStatusLabel(getContext(), status.getTestingStatus(), testingShouldBeDeEmphasized);
        }

        statusText.setText(statusStr);
    }

    /**
     * A patient context is required. For a timed-out user this shows the loading view and resets
     * the model instead, and pendingDetailsOpen makes showContent reopen the sheet after the
     * reload succeeds. The sheet is shown only when the context is a FragmentActivity.
     */
    private void showDetailsSheet() {
        if (model == null || model.getPatientContext() == null) {
            return;
        }
        if (model.isUserTimedOut()) {
            pendingDetailsOpen = true;
            showLoading();
            model.reset();
            return;
        }

        DialogFragment dialog = CovidStatusBottomSheetFragment.newInstance(model.getCovidStatus(), model.getPatientContext(), true);

        FragmentManager fragmentManager = null;
        if (getContext() instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        }

        if (fragmentManager != null) {
            dialog.show(fragmentManager, "covidBottomSheet");
        }
    }

    /**
     * Follows the same timeout and host rules as showDetailsSheet, using pendingBarcodesOpen and
     * the barcode sheet.
     */
    private void showBarcodeSheet() {
        if (model == null || model.getPatientContext() == null) {
            return;
        }
        if (model.isUserTimedOut()) {
            pendingBarcodesOpen = true;
            showLoading();
            model.reset();
            return;
        }

        DialogFragment dialog = CovidBarcodeBottomSheetFragment.newInstance(model.getCovidStatus(), model.getPatientContext());

        FragmentManager fragmentManager = null;
        if (getContext() instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        }

        if (fragmentManager != null) {
            dialog.show(fragmentManager, "covidBarcodeBottomSheet");
        }
    }

    /**
     * Maps the model's loading status to a view state. It is called by the model's listener and
     * also directly from loadModel.
     */
    private void onLoadingStatusChanged() {
        if (model == null) {
            return;
        }

        switch (model.getLoadingStatus()) {
            case UNSPECIFIED:
            case LOADING:
                showLoading();
                break;
            case FAILURE:
                // A FAILURE with a non-empty message shows that message; an empty one falls
                // through into default and shows the general error. SUCCESS is still matched
                // although it is written after default, since case order does not affect matching.
                if (!StringUtils.isNullOrEmpty(model.getStatusMessage())) {
                    showErrorText(model.getStatusMessage());
                    break;
                }
            default:
                showLoadingError();
                break;
            case SUCCESS:
                showContent();
                break;
        }
    }

    /**
     * Returns the field directly, so the result is null until initialize or loadModel has set the
     * model.
     */
    public static PreloginCovidStatusModel getModel(PreloginCovidStatusView view) {
        return view.model;
    }

    /**
     * The observer is added only when a lifecycle owner was given, and each call adds a new
     * observer.
     */
    public void registerLifecycleObserver() {
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
                // Reloads an already loaded status on resume unless a restricted access session is active.
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void reloadCovidStatusIfNecessary() {
                    // Needs a loaded status and an available authentication API; if either is
                    // missing, nothing happens on resume.
                    if (model != null && model.getCovidStatus() != null) {
                        IAuthenticationComponentAPI iAuthenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
                        if (iAuthenticationComponentAPI != null) {
                            if (!iAuthenticationComponentAPI.hasCurrentRestrictedAccessSession()) {
                                // Calling the static getModel through the instance reads the same
                                // model field, so this resets the current model.
                                PreloginCovidStatusView.this.getModel(PreloginCovidStatusView.this).reset();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Exposes the same model to LiveModel holders; the result is null until initialize or
     * loadModel provides one.
     */
    @Override
    public LiveModel getLiveModel() {
        return model;
    }
}
