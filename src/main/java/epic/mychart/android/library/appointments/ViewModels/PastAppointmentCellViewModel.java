package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.Date;
import java.util.List;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * A viewModel representing a past appointment item.
 */
public class PastAppointmentCellViewModel implements AppointmentBannerListener {

    /**
     * Each display field may stay null. Its getter then returns null instead of a string.
     */
    private DateViewModel date;
    private DisplayText typeText;
    private DisplayText statusText;
    private DisplayText providerName;
    private DisplayText departmentName;
    private DisplayText dischargeDateText;

    /**
     * @return A {@link DisplayText} that represents the summary for this past appointment item view model.
     */
    public DisplayText getSummary() {
        return summary;
    }

    /**
     * Always assigned by the constructor, choosing one of four templates based on whether provider
     * and department names are present.
     */
    private DisplayText summary;

    /**
     * @return A {@link String} that represents the type for the appointment.
     */
    public String getTypeText(Context context) {
        return typeText == null ? null : typeText.resolveString(context);
    }

    /**
     * Sets the type of the past appointment.
     * @param typeText Pass a {@link DisplayText} to represent the type of the appointment.
     */
    public void setTypeText(DisplayText typeText) {
        this.typeText = typeText;
    }

    /**
     * @return A {@link String} that has the status for the appointment.
     */
    public String getStatusText(Context context) {
        return statusText == null ? null : statusText.resolveString(context);
    }

    /**
     * Sets the status of the past appointment.
     * @param statusText Pass a {@link DisplayText} to represent the status of the appointment.
     */
    public void setStatusText(DisplayText statusText) {
        this.statusText = statusText;
    }

    /**
     * For an inpatient appointment this returns the date the patient was discharged.
     * @return A {@link String} represents the date the patient was discharged from an inpatient appointment.
     */
    public String getDischargeDateText(Context context) {
        return dischargeDateText == null ? null : dischargeDateText.resolveString(context);
    }

    /**
     * Sets the discharge date for inpatient appointment.
     * @param date Pass a {@link DisplayText} for the discharged date.
     */
    public void setDischargeDateText(DisplayText date) {
        this.dischargeDateText = date;
    }

    /**
     * @return A {@link String} representing the name of the primary provider for the appointment.
     */
    public String getProviderName(Context context) {
        return providerName == null ? null : providerName.resolveString(context);
    }

    /**
     * Sets the name of the primary provider of the past appointment.
     * @param name Pass a {@link DisplayText} string of the provider name.
     */
    public void setProviderName(DisplayText name) {
        this.providerName = name;
    }


    /**
     * @return A {@link String} representing the name of the primary department for the appointment.
     */
    public String getDepartmentName(Context context) {
        return departmentName == null ? null : departmentName.resolveString(context);
    }


    /**
     * Sets the name of the primary department of the past appointment.
     * @param name Pass a {@link DisplayText} of the department name.
     */
    public void setDepartmentName(DisplayText name) {
        this.departmentName = name;
    }

    private boolean external = false;

    /**
     * Determines whether an appointment was an external one.
     * @return True if the past appointment was external to the system, otherwise false.
     */
    public boolean isExternal() {
        return external;
    }

    /**
     * Sets the appointment as an external one.
     * @param isExternal True if the appointment was external to the system.
     */
    public void setExternal(boolean isExternal) {
        this.external = isExternal;
    }

    /**
     * @return The {@link DateViewModel} of the past appointment.
     */
    public DateViewModel getDate() {
        return date;
    }

    /**
     * Sets the date for the past appointment view model.
     * @param date Pass a {@link DateViewModel} to set the date for the past appointment.
     */
    public void setDate(DateViewModel date) {
        this.date = date;
    }

    /**
     * Starts false and is set in the constructor from canShowDetailsAction. Opening either kind of
     * details sets it back to false.
     */
    private final PEChangeObservable<Boolean> selected = new PEChangeObservable<>(false);

    /**
     * A public changed-observable value for this cell's selected state.
     */
    public PEChangeObservable<Boolean> getSelectedObservable(){
        return selected;
    }

    /**
     * Sets the selected value
     * @param selected       true if this cell is selected
     */
    public void setSelected(boolean selected){
        this.selected.setValue(selected);
    }

    private boolean canViewDetails = false;
    public boolean canViewDetails() {
        return this.canViewDetails;
    }

    public void setCanViewDetails(boolean canViewDetails) {
        this.canViewDetails = canViewDetails;
    }

    private boolean showVisitAction = false;
    public boolean isShowVisitAction() {
        return this.showVisitAction;
    }

    public void setShowVisitAction(boolean showVisitAction) {
        this.showVisitAction = showVisitAction;
    }

    private boolean showNotes = false;
    public boolean isShowNotes() {
        return this.showNotes;
    }

    public void setShowNotes(boolean showNotes) {
        this.showNotes = showNotes;
    }

    private boolean showQnr = false;
    public boolean isShowQnr() {
        return this.showQnr;
    }

    public void setShowQnr(boolean showQnr) {
        this.showQnr = showQnr;
    }

    private IconTextButtonViewModel visitButton;
    private IconTextButtonViewModel notesButton;
    private IconTextButtonViewModel qnrButton;

    public IconTextButtonViewModel getVisitButton() {
        return this.visitButton;
    }

    public void setVisitButton(IconTextButtonViewModel visitButton) {
        this.visitButton = visitButton;
    }

    public void setNotesButton(IconTextButtonViewModel notesButton) {
        this.notesButton = notesButton;
    }

    public IconTextButtonViewModel getNotesButton() {
        return this.notesButton;
    }

    public void setQnrButton(IconTextButtonViewModel qnrButton) {
        this.qnrButton = qnrButton;
    }

    public IconTextButtonViewModel getQnrButton() {
        return this.qnrButton;
    }

    /**
     * May be null. Every callback is guarded, but the appointment itself is assumed non-null.
     */
    private Listener listener;

    private Appointment appointment;

    /**
     * Does nothing for appointments that are not external.
     */
    public void onExternalClicked() {
        if (appointment.isExternal() && listener != null) {
            listener.onExternalClicked(appointment);
        }
    }

    public void onProceduresClicked() {
        if(AppointmentDisplayManager.hasProcedures(appointment) && listener != null) {
            listener.onProceduresClicked(appointment);
        }
    }

    /**
     * Clears the not-viewed flag and tells the listener only if the flag was set. The flag and the
     * selection are cleared even when no listener is attached.
     */
    public void onOpenDetailsClicked() {
        if (AppointmentDisplayManager.canOpenAppointmentDetails(appointment)) {
            if(appointment.isNotViewed()) {
                if (listener != null) {
                    listener.onNotViewedCleared();
                }
            }
            // Changes the shared Appointment model, so other views of the same appointment also
            // see it as viewed.
            appointment.setIsNotViewed(false);
            setSelected(false);
            if(listener != null)
                listener.onOpenDetails(appointment);
        }
    }


    /**
     * Same flow as onOpenDetailsClicked, but gated by canViewAppointmentDetails and ending in
     * onOpenVisitDetails.
     */
    public void onOpenVisitDetailsClicked() {
        if (AppointmentDisplayManager.canViewAppointmentDetails(appointment)) {
            if(appointment.isNotViewed()) {
                if (listener != null) {
                    listener.onNotViewedCleared();
                }
            }
            appointment.setIsNotViewed(false);
            setSelected(false);
            if(listener != null)
                listener.onOpenVisitDetails(appointment);
        }
    }

    public interface Listener {
        void onExternalClicked(Appointment appointment);

        void onProceduresClicked(Appointment appointment);

        void onNotViewedCleared();

        void onOpenDetails(Appointment appointment);

        void onOpenVisitDetails(Appointment appointment);
    }

    /**
     * Returns null when there is no discharge date. Otherwise the date is formatted in the
     * appointment's time zone, not the device's zone.
     */
    private static String getDischargeDateString(Appointment appointment, Context context){
        Date dischargeDate = appointment.getDischargeDate();
        if (dischargeDate == null) {
            return null;
        }
        String formattedDate = DateUtil.formatDateInZone(context, dischargeDate, DateUtil.DateFormatType.LONG, appointment.getAppointmentTimeZone());
        return context.getString(R.string.wp_appointment_discharged_date_string, formattedDate);
    }

    /**
     * Uses the FULL format in the appointment's time zone.
     */
    private static String getAdjustedDateString(Appointment appointment, Context context){
        return DateUtil.formatDateInZone(context, appointment.getAdjustedDateTime(), DateUtil.DateFormatType.FULL, appointment.getAppointmentTimeZone());
    }

    /**
     * The four summary builders match the combinations of provider and department presence checked
     * in the constructor. Each fills a different string resource, so the order and number of
     * arguments must match that resource.
     */
    private String getProviderAndDepartmentSummary(DisplayText typeAndStatus, DisplayText adjustedDate, Context context){
        return context.getString(R.string.wp_appointments_acc_appointment_cell_summary_provider_and_department,
                typeAndStatus.resolveString(context), getProviderName(context), getDepartmentName(context), adjustedDate.resolveString(context));
    }

    private String getDepartmentSummary(DisplayText typeAndStatus, DisplayText adjustedDate, Context context){
        return context.getString(R.string.wp_appointments_acc_appointment_cell_summary_department,
                typeAndStatus.resolveString(context), getDepartmentName(context), adjustedDate.resolveString(context));
    }

    private static String getBriefSummary(DisplayText typeAndStatus, DisplayText adjustedDate, Context context){
        return context.getString(R.string.wp_appointments_acc_appointment_cell_summary_brief,
                typeAndStatus.resolveString(context), adjustedDate.resolveString(context));
    }

    private String getFullSummary(DisplayText typeAndStatus, DisplayText adjustedDate, Context context){
        return context.getString(R.string.wp_appointments_acc_appointment_cell_summary, typeAndStatus.resolveString(context), getProviderName(context), adjustedDate.resolveString(context));
    }

    /**
     * The count chooses the plural form and is also passed as text. For example, a count of 1 uses
     * the singular form with "1".
     */
    private static String getQnrButtonText(int qnrCount, Context context){
        return context.getResources().getQuantityString(R.plurals.wp_past_appointment_qnr_button_text, qnrCount, Integer.toString(qnrCount));
    }

    private String getTypeAndStatusText(Context context){
        return buildTypeAndStatusText(context);
    }

    /**
     * Takes the type text and the status text and combines them into one string.
     * @return The type and status as a String.
     */
    public String buildTypeAndStatusText(Context context) {
        if (!StringUtils.isNullOrWhiteSpace(this.getStatusText(context))) {
            return this.getTypeText(context) + " " + this.getStatusText(context);
        }
        return this.getTypeText(context);
    }

    /**
     * Returns the organization Information for the appointment.
     * @return List of organization Information.
     */
    public List<OrganizationInfo> getOrganizationInfos() {
        return appointment.getOrganizationInfoList();
    }

    /**
     * Fills every display field from the appointment once, so later changes to the appointment do
     * not show here. The discharge date, button label and summaries are StringProviderText, so
     * they are resolved later against a Context.
     */
    public PastAppointmentCellViewModel(final Appointment appointment, Listener listener) {
        this.appointment = appointment;
        this.listener = listener;

        setTypeText(appointment.getTypeDisplay());
        setStatusText(appointment.getStatusDisplay());

        // Only past admissions get a discharge line. Null is set explicitly for all other visits.
        if (appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission) {
            setDischargeDateText(new DisplayText.StringProviderText(context -> {
                return getDischargeDateString(appointment, context);
            }));
        } else {
            setDischargeDateText(null);
        }

        Provider provider = appointment.getPrimaryProvider();
        // A missing provider or department leaves the name null. The summary choice below also
        // treats a blank name as missing.
        if (provider != null) {
            setProviderName(new DisplayText.LiteralText(provider.getName()));
        }
        Department department = appointment.getPrimaryDepartment();
        if (department != null) {
            setDepartmentName(new DisplayText.LiteralText(department.getName()));
        }

        setExternal(appointment.isExternal());

        Date dateTime = appointment.getAdjustedDateTime();
        // With no adjusted date, the date stays null.
        if (dateTime != null) {
            setDate(new DateViewModel(dateTime, appointment.getAppointmentTimeZone()));
        }

        setSelected(AppointmentDisplayManager.canShowDetailsAction(appointment));
        setCanViewDetails(AppointmentDisplayManager.canViewAppointmentDetails(appointment));

        // All three action buttons need the panel appointments feature. Without it, none is shown,
        // whatever the appointment allows.
        boolean canViewAppointmentActions = ProxyUser.isFeatureAvailable(EpicServicesAvailable2019.PANEL_APPOINTMENTS);
        setShowVisitAction(canViewAppointmentActions && canViewDetails());
        if (isShowVisitAction()) {
            int visitTextResId;
            // DXR appointments, and those whose visit summary can't be viewed, get the
            // visit-details label. The others get the AVS label.
            if (appointment.isDxrAppointment() || !AppointmentDisplayManager.canViewVisitSummary(appointment)) {
                visitTextResId = R.string.wp_past_appointment_view_visit_details_button;
            } else {
                visitTextResId = R.string.wp_past_appointment_avs_button_text;
            }
            setVisitButton(new IconTextButtonViewModel(new DisplayText.FormattedText(visitTextResId), UnreadIndicatorView.UnreadIndicatorStyle.VISIT_AVS));
        }

        setShowNotes(canViewAppointmentActions && AppointmentDisplayManager.canOpenAppointmentDetails(appointment));
        if (isShowNotes()) {
            setNotesButton(new IconTextButtonViewModel(new DisplayText.FormattedText(R.string.wp_past_appointment_notes_button_text), UnreadIndicatorView.UnreadIndicatorStyle.VISIT_NOTE));
        }

        setShowQnr(canViewAppointmentActions && AppointmentDisplayManager.hasProcedures(appointment));
        if (isShowQnr()) {
            // The count is captured when the cell is built. It is assumed the questionnaire link
            // list is non-null.
            int qnrCount = appointment.getFeedbackQuestionnaireLinks().size();
            setQnrButton(new IconTextButtonViewModel(new DisplayText.StringProviderText(context -> {
                return getQnrButtonText(qnrCount, context);
            }), R.drawable.feedbackthumbsup));
        }

        boolean isPrimaryProviderMissing = provider == null || StringUtils.isNullOrWhiteSpace(provider.getName());
        boolean isPrimaryDepartmentMissing = department == null || StringUtils.isNullOrWhiteSpace(department.getName());

        DisplayText adjustedDate = new DisplayText.StringProviderText(context -> {
            return getAdjustedDateString(appointment, context);
        });

        DisplayText typeAndStatus = new DisplayText.StringProviderText(context -> {
            return getTypeAndStatusText(context);
        });

        // Provider only gives the full summary. Department only gives the department summary. Both
        // give the combined summary. Neither gives the brief summary.
        if (!isPrimaryProviderMissing && isPrimaryDepartmentMissing) {
            summary = new DisplayText.StringProviderText(context -> {
                return getFullSummary(typeAndStatus, adjustedDate, context);
            });
        } else if (isPrimaryProviderMissing && !isPrimaryDepartmentMissing) {
            summary = new DisplayText.StringProviderText(context -> {
                return getDepartmentSummary(typeAndStatus, adjustedDate, context);
            });
        } else if (!isPrimaryProviderMissing && !isPrimaryDepartmentMissing) {
            summary = new DisplayText.StringProviderText(context -> {
                return getProviderAndDepartmentSummary(typeAndStatus, adjustedDate, context);
            });
        } else {
            summary = new DisplayText.StringProviderText(context -> {
                return getBriefSummary(typeAndStatus, adjustedDate, context);
            });
        }
    }
}
