package com.brivitra.patientengagement.infectioncontrol.views;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidBarcodeSheetFragment;
import com.brivitra.patientengagement.infectioncontrol.fragments.CovidDetailsSheetFragment;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusArgs;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatusModel;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidVaccineStatus;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusHelper;
import com.brivitra.patientengagement.infectioncontrol.utilities.CovidStatusStrings;

import java.util.Optional;

/**
 * A helper view class to handle the nuances of loading the Covid display on the prelogin view.
 */

public class PreloginCovidStatusWidget extends FrameLayout implements LiveModel.ILiveModelHolder {

    /**
     * All of these fields stay null until setUp runs; the constructor only creates the frame.
     */
    private LifecycleOwner lifecycleOwner; // The lifecycle owner the widget observes.
    private CovidStatusArgs statusArgs; // The initial arguments for the model.
    private ViewGroup rootLayout; // The root container view.
    private ViewGroup contentView; // The loaded content view, containing the view elements below.

    private View loadingView; // The view to display while loading is occurring.
    private TextView loadingMessage;

    private ImageView statusIcon; // The icon that will appear next to the status text.
    private TextView statusText;
    private TextView nameText;
    private CoreButton detailsButton;
    private CoreButton barcodesButton;
    private TextView errorText;

    private IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry; // The phonebook entry to pass down to the model.
    private IPETheme theme;
    private CovidStatusModel statusModel; // The status model. This is kept as a member so that we can determine if we
    // need to create a model during setup, or reuse the existing model instead.

    // Used to trigger showing the details sheet after the model loads, if the details button is tapped during
    // a refresh.
    private boolean pendingDetailsSheet;

    // Used to trigger showing the barcode sheet after the model loads, if the barcodes button is tapped during
    // a refresh.
    private boolean pendingBarcodeSheet;

    public PreloginCovidStatusWidget(Context context) {
        super(context);
    }

    @Override
    public LiveModel getLiveModel() {
        return statusModel;
    }

    /**
     * Initializes this PreloginCovidStatusWidget.
     * @param lifecycleOwner The lifecycle owner that this widget should observe.
     * @param statusArgs The initial arguments to use to display the status.
     * @param phonebookEntry The phonebook entry for the user.
     * @param theme The theme to use for the status display.
     * @param model A status model instance that can be reused. This can also be used to reuse an already loaded
     *              status model (ie. across activities). Null will cause a new model to be created.
     */
    public void setUp(LifecycleOwner lifecycleOwner, CovidStatusArgs statusArgs,
               IAuthenticationComponentAPI.IPhonebookEntry phonebookEntry, IPETheme theme,
               @Nullable CovidStatusModel model) {
        // Fields are assigned before the init calls because those calls read them. Views must be
        // inflated before initModel, since a reused model is rendered right away.
        this.lifecycleOwner = lifecycleOwner;
        this.statusArgs = statusArgs;
        this.phonebookEntry = phonebookEntry;
        this.theme = theme;
        this.statusModel = model;

        // Each setUp call adds another resume observer to the owner.
        registerLifecycleObserver();
        initViews();
        initModel();
    }

    /**
     * Called on click of the details button.
     */
    private void onDetailsClicked(@NonNull View v) {
        showDetailsSheet();
    }

    private void onBarcodesClicked(@NonNull View v){
        showBarcodeSheet();
    }

    /**
     * Binds the status data to the views.
     * @param activeStatus The active status.
     */
    private void bindStatus(@NonNull CovidStatus activeStatus, @NonNull PatientContext patientContext) {
        nameText.setText(getResources().getString(R.string.wp_infection_control_prelogin_covid_primary_text,
                activeStatus.getPatientName()));

        // Determine whether the status is for vaccines or testing.
        boolean isVaccineStatus = false;
        boolean isTestStatus = false;

        // Completed or InProgress counts as a vaccine status.
        switch (activeStatus.getVaccineStatus()) {
            case Completed:
            case InProgress:
                isVaccineStatus = true;
                break;
            default:
                break;
        }
        // Pending, NotDetected or Detected counts as a test status.
        switch (activeStatus.getTestingStatus()) {
            case Pending:
            case NotDetected:
            case Detected:
                isTestStatus = true;
                break;
            default:
                break;
        }

        // The vaccine branch is also taken when neither status applies. Test text is shown only
        // when there is a test status and no vaccine status.
        if (isVaccineStatus || !isTestStatus) {
            IPEOrganization organization = patientContext != null ? patientContext.getOrganization() : null;
            // Show the warning icon if vaccine reconciliation is available and there are vaccines to reconcile
            if(organization != null && organization.isFeatureAvailable(SupportedFeature.COVID_VACCINE_RECONCILIATION) && activeStatus.hasVaccinesToReconcile()){
                // If the verified-complete check below also holds, its check icon replaces this
                // warning icon, because it is set later.
                statusIcon.setImageResource(R.drawable.syringe_emblem_yield);
                statusIcon.setContentDescription(getResources().getString(R.string.wp_infection_control_warning_banner_icon_accessibility_text));
            }
            if(activeStatus.getVaccineStatus() == CovidVaccineStatus.Completed && activeStatus.isVaccinationVerified()){
                    statusIcon.setImageResource(R.drawable.wp_icon_circle_check);
                    statusText.setTextColor(CovidStatusHelper.COMPLETED_TEXT_COLOR);
            }
            // Vaccine status takes precedence over test status if both are present.
            String statusTextValue =
                    CovidStatusStrings.getVaccineStatusText(getContext(), activeStatus.getVaccineStatus(), activeStatus.getVaccineStatusDetail(), true);
            // Returning here leaves the general error showing instead of the status.
            if (statusTextValue == null) {
                // Could not parse statuses. This is unexpected.
                showGeneralError();
                return;
            }
            statusText.setText(statusTextValue);
        } else {
            // A lab counts as reportable only when reporting is enabled and there is at least one
            // result. For example, with reporting on and 0 results, Detected shows the critical
            // icon.
            boolean isReportableLab = activeStatus.isLabReportingEnabled() && activeStatus.getLabResultCount() > 0;

            if(activeStatus.getTestingStatus() == CovidTestingStatus.Detected && !isReportableLab){
                statusIcon.setImageResource(R.drawable.beakerwithcritical_emblem);
                statusText.setTextColor(CovidStatusHelper.CRITICAL_TEXT_COLOR);
            } else {
                statusIcon.setImageResource(R.drawable.beaker_emblem);
            }

            String statusTextValue = CovidStatusStrings.getTestingStatusText(getContext(), activeStatus.getTestingStatus(), isReportableLab);

            if (statusTextValue == null) {
                // Could not parse statuses. This is unexpected.
                showGeneralError();
            } else {
                statusText.setText(statusTextValue);
            }
        }
    }

    /**
     * Binds an onClickListener to show the barcodes bottom sheet
     */
    private void bindBarcodesClick() {
        barcodesButton.setOnClickListener(this::onBarcodesClicked);
    }

    private void showBarcodeSheet(){
        // Nothing happens without a model or a patient context.
        if(statusModel != null && statusModel.getPatientContext() != null) {
            // Refresh the model first if needed, and show the sheet once it is done.
            if (statusModel.needsRefresh()) {
                // Cleared and acted on in showLoadedStatus once the refresh reports success.
                pendingBarcodeSheet = true;
                showLoading();
                statusModel.refresh();
            } else {
                final DialogFragment barcodeSheet = CovidBarcodeSheetFragment.newInstance(statusModel.getCovidStatus(),
                        statusModel.getPatientContext());
                FragmentManager fragmentManager = null;
                // The sheet is shown only when the view's context is a FragmentActivity; otherwise
                // the tap has no visible effect.
                if (getContext() instanceof FragmentActivity) {
                    fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                }

                if (fragmentManager != null) {
                    barcodeSheet.show(fragmentManager, "covidBarcodeBottomSheet");
                }
            }
        }
    }

    /**
     * Called to show the details sheet when the button is clicked, or after a pending refresh completes.
     */
    private void showDetailsSheet() {
        // Same flow as showBarcodeSheet, using the details flag and tag.
        if (statusModel != null && statusModel.getPatientContext() != null) {
            // Refresh the model first if needed, and show the sheet once it is done.
            if (statusModel.needsRefresh()) {
                pendingDetailsSheet = true;
                showLoading();
                statusModel.refresh();
            } else {
                final DialogFragment detailsSheet = CovidDetailsSheetFragment.newInstance(statusModel.getCovidStatus(),
                        statusModel.getPatientContext(), true);
                FragmentManager fragmentManager = null;
                if (getContext() instanceof FragmentActivity) {
                    fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                }

                if (fragmentManager != null) {
                    detailsSheet.show(fragmentManager, "covidBottomSheet");
                }
            }
        }
    }

    private void initViews() {
        // Inflates into this frame, so rootLayout is this widget itself.
        rootLayout = (ViewGroup) View.inflate(getContext(), R.layout.prelogin_covid_fragment, this);
        loadingView = rootLayout.findViewById(R.id.wp_covid_status_loadingview);
        loadingMessage = loadingView.findViewById(R.id.wp_loading_message);
        contentView = rootLayout.findViewById(R.id.wp_prelogin_covid_status_content);
        statusIcon = rootLayout.findViewById(R.id.wp_prelogin_covid_status_icon);
        statusText = rootLayout.findViewById(R.id.wp_prelogin_covid_status_text);
        nameText = rootLayout.findViewById(R.id.wp_prelogin_covid_name_text);
        detailsButton = rootLayout.findViewById(R.id.wp_prelogin_covid_show_details_button);
        barcodesButton = rootLayout.findViewById(R.id.wp_prelogin_covid_show_barcodes_button);
        errorText = rootLayout.findViewById(R.id.wp_prelogin_covid_status_errortext);

        // Start in the loading state; the model is rendered once it has been set up.
        showLoading();

        // The barcodes click handler is bound later, only when barcodes are shown.
        detailsButton.setOnClickListener(this::onDetailsClicked);
        detailsButton.setThemeOverride(theme);

        barcodesButton.setThemeOverride(theme);
    }

    private void initModel() {
        LifecycleOwner owner = lifecycleOwner;

        // Notified whenever the model's loading status changes.
        CovidStatusModel.RefreshListener refreshListener = this::refreshFromLoadingStatus;

        // If the status model has been provided to the view already, then just register to it and return.
        if (statusModel != null) {
            // A reused model replaces its listener, then is rendered immediately, since it may
            // already have loaded.
            statusModel.setRefreshListener(refreshListener);
            refreshFromLoadingStatus();
            return;
        }

        showLoading();

        // Throws IllegalStateException when the Application component is not registered or returns
        // no Application.
        Application application = Optional.ofNullable(
                (IApplicationComponentAPI)ComponentAPIProvider.getComponentAPIProvider().get(
                        ComponentAPIKey.Application, IApplicationComponentAPI.class))
                .map(IApplicationComponentAPI::getApplication)
                .orElseThrow(PreloginCovidStatusWidget::missingApplicationException);

        // The model reports progress through refreshListener; the loading view stays up until it
        // does.
        statusModel = new CovidStatusModel(application, owner, statusArgs, phonebookEntry, theme, refreshListener);
    }

    /**
     * Creates an IllegalStateException for a missing application.
     */
    private static IllegalStateException missingApplicationException() {
        return new IllegalStateException("Application is null!");
    }

    /**
     * Called when the loading status has changed, updating the loading and content views as necessary.
     */
    private void refreshFromLoadingStatus() {
        if (statusModel == null) {
            return;
        }

        switch (statusModel.getLoadingStatus()) {
            // UNSPECIFIED is shown as loading.
            case UNSPECIFIED:
            case LOADING:
                showLoading();
                break;
            case SUCCESS:
                showLoadedStatus();
                break;
            case FAILURE:
                // With a non-empty error message, that message is shown. A null or empty message
                // falls through to the general error.
                if (!StringUtils.isNullOrEmpty(statusModel.getErrorMessage())) {
                    showErrorText(statusModel.getErrorMessage());
                    break;
                }
            default:
                showGeneralError();
                break;
        }
    }

    /**
     * Displays the loaded status, if it exists. Called when the loading status changes.
     */
    private void showLoadedStatus() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }

        if (errorText != null) {
            errorText.setVisibility(GONE);
        }

        CovidStatus activeStatus;

        if (statusModel == null || statusModel.getCovidStatus() == null) {
            showGeneralError();
            return;
        }

        activeStatus = statusModel.getCovidStatus();
        // Hidden first, so it shows only when the helper allows barcodes for the current status
        // and patient.
        barcodesButton.setVisibility(GONE);
        if(statusModel.getPatientContext() != null && CovidStatusHelper.shouldShowBarcodes(activeStatus, statusModel.getPatientContext())) {
            bindBarcodesClick();
            barcodesButton.setVisibility(VISIBLE);
        }
        bindStatus(activeStatus, statusModel.getPatientContext());
        if (errorText.getVisibility() != VISIBLE) {
            contentView.setVisibility(VISIBLE);
        }

        // If a sheet is pending, the status model was refreshing when its button was clicked.
        // Show the sheet now that the refresh has completed.
        if (pendingDetailsSheet) {
            pendingDetailsSheet = false;
            showDetailsSheet();
        } else if(pendingBarcodeSheet) {
            pendingBarcodeSheet = false;
            showBarcodeSheet();
        }
    }

    /**
     * Displays the loading view, and hides all other views.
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

    /**
     * Displays the general error, and hides all other views.
     */
    private void showGeneralError() {
        showErrorText(getContext().getString(R.string.wp_infection_control_prelogin_covid_general_loading_error));
    }

    /**
     * Displays the specified error text, and hides all other views.
     */
    private void showErrorText(String message) {
        // Assumes initViews has run; the views are dereferenced without null checks.
        errorText.setText(message);
        loadingView.setVisibility(GONE);
        contentView.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
    }

    /**
     * Static accessor used by the resume observer to read the current model.
     */
    public static CovidStatusModel getStatusModel(PreloginCovidStatusWidget preloginCovidStatusWidget) {
        return preloginCovidStatusWidget.statusModel;
    }

    /**
     * Registers an observer on the lifecycle owner that reloads the status when it resumes.
     */
    public void registerLifecycleObserver() {
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void reloadCovidStatusIfNecessary() {
                    // On resume, the model refreshes only after a status has loaded at least once.
                    // It skips the refresh when no authentication component is registered or a
                    // restricted access session is active.
                    if (getStatusModel(PreloginCovidStatusWidget.this) != null &&
                            getStatusModel(PreloginCovidStatusWidget.this).getCovidStatus() != null) {
                        IAuthenticationComponentAPI authAPI =
                                ComponentAPIProvider.getComponentAPIProvider()
                                        .get(ComponentAPIKey.Authentication,
                                                IAuthenticationComponentAPI.class);
                        if (authAPI == null || authAPI.hasCurrentRestrictedAccessSession()) {
                            return;
                        }
                        getStatusModel(PreloginCovidStatusWidget.this).refresh();
                    }
                }
            });
        }
    }
}
