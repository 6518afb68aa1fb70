/*
 * Turns one Appointment into the display state of an upcoming-appointment list item: text pieces,
 * date info, provider image, action buttons and boolean flags. The constructor fills everything
 * once, first through populateCommon and then through populateUpcoming for surgery visits or
 * populateStandard for all others. Many texts are DisplayText objects wrapping lambdas that read
 * the appointment only when a getter resolves them with a Context. User actions and arrival-banner
 * callbacks go to the AppointmentActionListener, and each does nothing when that listener is null.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentLocation;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.customviews.ProviderImageView;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocationUtil;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A ViewModel for providing appointments based information to a view.
 */

public class UpcomingAppointmentItemViewModel implements AppointmentBannerListener, ArrivalBannerViewModel.ArrivalBannerListener {

    /**
     * Each DisplayText field stays null until a populate method sets it, and its getter then
     * returns null instead of resolving.
     */
    private DisplayText titleText;
    private DisplayText subtitleText;
    private DateViewModel dateInfo;
    private DisplayText detailText;
    private DisplayText locationText;
    private DisplayText footerText;
    private DisplayText linkText;
    private DisplayText procedureText;
    /**
     * Set only when the appointment has at least one surgical procedure; getUpcomingCountText
     * decides when it is shown.
     */
    private Integer upcomingCount;
    /**
     * Final, so it is assigned exactly once, at the end of the constructor.
     */
    private final DisplayText summaryText;
    private DisplayText ribbonText;
    private IProviderImageDataSource imageSource;
    private DisplayText statusText;
    private DisplayText warningText;
    private IconTextButtonViewModel secondaryAction;
    private IconTextButtonViewModel primaryAction;

    /**
     * Holds an ArrivalBannerViewModel when populateStandard finds arrival enabled, otherwise null;
     * the surgery-visit path never sets it, so it keeps its initial null.
     */
    public final PEChangeObservable observableContent = new PEChangeObservable<>(null);

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Set by populateCommon: true only when the service allows cancelling and the visit is not in
     * progress.
     */
    private boolean cancelable = false;
    private boolean checkInEnabled = false;
    private boolean actionsEnabled = false;
    private boolean showLocation = false;
    private boolean expandable = false;
    private boolean hasDepartment = false;
    private boolean visibleFlag = false;
    private boolean virtualFlag = false;

    /**
     * May be null; every action method and banner callback checks it and returns without effect in
     * that case.
     */
    private final AppointmentActionListener listener;
    private final Appointment appointment;

    /**
     * Fills the common fields first, then exactly one branch: surgery visits go to
     * populateUpcoming, all others to populateStandard. Neither branch sets a field that
     * populateCommon sets, so common values are not overwritten.
     */
    public UpcomingAppointmentItemViewModel(Appointment appointment, AppointmentActionListener listener) {
        this.appointment = appointment;
        this.listener = listener;
        populateCommon(appointment);
        if(appointment.isSurgeryVisit())
            populateUpcoming(appointment);
        else
            populateStandard(appointment);

        // Resolves to the accessibility description for the upcoming-appointments section,
        // computed only when resolved with a Context.
        summaryText = new DisplayText.StringProviderText(context ->
                UpcomingAppointmentItemViewModel.getUpcomingSectionText(appointment, context));
    }

    /**
     * ED visits not yet in progress get an expected-date sentence with weekday and full month.
     * Every other visit, including an ED visit in progress, gets the FULL date format. Both use
     * the appointment's own time zone.
     */
    private static String formatVisitDate(Appointment appointment, Date visitDate,
                                          TimeZone timeZone, Context context) {
        if (appointment.isEDVisit() && !appointment.isInProgress()) {
            String dateStr = DateUtil.formatDate(context, visitDate,
                    DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, timeZone);
            return context.getString(R.string.wp_ed_visit_expected_date, dateStr);
        }

        return DateUtil.formatDate(context, visitDate, DateUtil.DateFormatType.FULL, timeZone);
    }

    private static String getUpcomingSectionText(Appointment appointment, Context context) {
        return AppointmentDisplayManager.getAccessibilityDescription(context, appointment,
                AppointmentDisplayManager.FutureAppointmentSection.UpcomingAppointmentsSection);
    }

    /**
     * Indirection that lets the title lambda in populateCommon call the e-visit status mapping.
     */
    private String getEVisitStatusLabel(Appointment appointment, Context context) {
        return getEVisitStatusText(appointment, context);
    }

    private void populateCommon(Appointment appointment) {
        Date visitDate = appointment.getAdjustedDateTime();
        Appointment.VisitCategory visitCategory = appointment.getVisitCategory();

        // Without a scheduled time, both the date view model and the title are cleared. With one,
        // the date view model is always built, but the title is set only when the date is not
        // hidden and otherwise stays null.
        if (!AppointmentDisplayManager.hasScheduledTime(appointment)) {
            setDateInfo(null);
            setTitleText(null);
        } else {
            TimeZone timeZone = appointment.getTimeZone();
            setDateInfo(new DateViewModel(visitDate, timeZone));

            if (!appointment.isDateHidden()) {
                setTitleText(new DisplayText.StringProviderText(context -> formatVisitDate(
                        appointment, visitDate, timeZone, context
                )));
            }
        }

        // E-visits replace any date-based title with their status label, even when the date was
        // shown.
        if (appointment.hasEVisit()) {
            setTitleText(new DisplayText.StringProviderText(context ->
                    getEVisitStatusLabel(appointment, context)));
        }

        // The provider's name goes into locationText. Its image is used only when
        // ProviderImageView reports it can load one; with no primary provider, both stay null.
        Provider providerForAppointment = appointment.getPrimaryProvider();
        if (providerForAppointment != null) {
            String providerName = providerForAppointment.getName();
            IProviderImageDataSource imageSource = ProviderImageView.canLoadImage(providerForAppointment) ?
                    providerForAppointment : null;
            setLocationText(new DisplayText.LiteralText(providerName));
            setImageSource(imageSource);
        }

        // Resolves lazily to the procedure summary, or to null when the appointment has no
        // procedures.
        setDetailText(new DisplayText.StringProviderText(this::getProcedureSummary));

        statusText = appointment.getStatusDisplay();

        setFooterText(appointment.getTypeDisplay());
        // Only a cancelable visit gets a primary action, the cancel button; otherwise
        // primaryAction stays null.
        if (AppointmentService.canCancel(appointment) && !appointment.isInProgress()) {
            setCancelable(true);
            setPrimaryAction(new IconTextButtonViewModel(
                    new DisplayText.FormattedText(R.string.wp_future_appointments_cancel_appointment_button_title),
                    R.drawable.wp_icon_cancel));
        } else {
            setCancelable(false);
        }

        // The conditional binds looser than &&. Custom check-in therefore depends only on custom
        // availability, while standard eCheckIn needs availability and a status other than
        // Completed.
        boolean checkInEnabled = appointment.usesCustomCheckIn() ?
                AppointmentDisplayManager.isCustomCheckInAvailable(appointment) :
                AppointmentDisplayManager.isEcheckinAvailable(appointment) &&
                        appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed;

        setCheckInEnabled(checkInEnabled);
        // When check-in is disabled, secondaryAction stays null. When it is enabled, the button
        // text resolves later to the appointment type title, and e-visits use the questionnaire
        // icon instead of the online check-in icon.
        if (checkInEnabled) {
            IconTextButtonViewModel checkInCta = new IconTextButtonViewModel();
            checkInCta.setIcon(new DisplayText.StringProviderText(context ->
                    getAppointmentTitle(appointment, context)));

            if (appointment.hasEVisit()) {
                checkInCta.setIconResId(R.drawable.wp_icon_questionnaire);
            } else {
                checkInCta.setIconResId(R.drawable.wp_icon_check_in_online);
            }

            setSecondaryAction(checkInCta);
        }

        // For telemedicine, a joinable video visit sets hasDepartment and clears expandable, and a
        // non-joinable one does the reverse; other visits keep both false.
        if (appointment.isTelemedicine()) {
            boolean isEDVisit = AppointmentDisplayManager.isVideoVisitJoinable(appointment);
            setHasDepartment(isEDVisit);
            setExpandable(!isEDVisit);
        }

        setShowLocation(AppointmentDisplayManager.hasLocationInfo(appointment));

        // A scheduled admission is an UpcomingAdmission or UpcomingLD visit with zero surgical
        // procedures; for example, an admission with two procedures does not count.
        boolean isScheduledAdmission =
                (visitCategory == Appointment.VisitCategory.UpcomingAdmission ||
                        visitCategory == Appointment.VisitCategory.UpcomingLD) &&
                        appointment.getSurgicalProcedureCount() == 0;

        // Details are visible if the active person has the APPTDETAILS security point, if the
        // appointment carries external details security, or if it is a scheduled admission; any
        // one of these suffices.
        boolean appointmentDetailsAvailable =
                MyChartPerson.hasSecurityPoint("APPTDETAILS", ProxyUser.getActivePerson()) ||
                        appointment.hasExternalApptDetailsSecurity() || isScheduledAdmission;
        setVisible(appointmentDetailsAvailable);
        setVirtual(appointment.hasEVisit());
    }

    /**
     * Reflects external appointment-details security, set by whichever populate branch ran.
     */
    public boolean hasActions () { return actionsEnabled; }

    /**
     * Runs for surgery visits: location name, department name and description, visit description
     * and procedure count feed the text fields.
     */
    private void populateUpcoming(Appointment appointment) {
        AppointmentLocation location = appointment.getLocation();
        String locationName = location == null ? null : location.getLocationName();
        Department department = appointment.getPrimaryDepartment();
        String departmentName = department == null ? null : department.getName();
        // The subtitle resolves lazily to the department address, or to null when location detail
        // is hidden.
        setSubtitleText(new DisplayText.StringProviderText(this::getLocationDetail));
        String warningMessage = appointment.getVisitDescription();
        if (!StringUtils.isNullOrWhiteSpace(warningMessage)) {
            warningText = new DisplayText.LiteralText(warningMessage);
        } else {
            warningText = null;
        }

        // A non-blank location name wins and fills procedureText. Only when it is blank, and the
        // visit is not telemedicine, does a non-blank department name fill linkText instead;
        // otherwise neither is set.
        if (!StringUtils.isNullOrWhiteSpace(locationName)) {
            setProcedureText(new DisplayText.LiteralText(locationName));
        } else if (!appointment.isTelemedicine() && !StringUtils.isNullOrWhiteSpace(departmentName)) {
            setLinkText(new DisplayText.LiteralText(departmentName));
        }
        // The ribbon shows the department description unless it is hidden or there is no
        // department.
        if (!appointment.isDepartmentDescriptionHidden() && department != null) {
            setRibbonText(new DisplayText.LiteralText(department.getDescription()));
        }
        int numProcedures = appointment.getSurgicalProcedureCount();
        // Zero procedures leaves upcomingCount null.
        if (numProcedures > 0) {
            setUpcomingCount(numProcedures);
        }
        setActionsEnabled(appointment.hasExternalApptDetailsSecurity());
    }

    /**
     * Runs for non-surgery visits: publishes the arrival banner, the address subtitle, the
     * department link and ribbon, and the early-arrival warning.
     */
    private void populateStandard(Appointment appointment) {

        if (ArrivalBannerViewModel.isArrivalEnabled(appointment)) {

            // The banner gets this view model as its listener, so its arrival and next-step
            // requests return through onArrivalRequested and onNextStepRequested.
            ArrivalBannerViewModel arrivalBannerViewModel = new ArrivalBannerViewModel(appointment, this);

            observableContent.setValue(arrivalBannerViewModel);
        } else {

            observableContent.setValue(null);
        }

        // ED visits get no subtitle; other visits resolve it lazily to the department address.
        if(!appointment.isEDVisit()) {
            setSubtitleText(new DisplayText.StringProviderText(this::getSecondaryLocationText));
        } else {
            setSubtitleText(null);
        }
        Department department = appointment.getPrimaryDepartment();
        // Without a primary department, link, ribbon and warning all stay null. Link and ribbon
        // also need location info, while the warning needs only a non-blank early-arrival reason.
        if (department != null) {
            String relatedLinkText = department.getName();
            if (AppointmentDisplayManager.hasLocationInfo(appointment)) {
                setLinkText(new DisplayText.LiteralText(relatedLinkText));
                setRibbonText(new DisplayText.LiteralText(AppointmentDisplayManager.getDepartmentAddress(appointment)));
            }
            String message = appointment.getEarlyArrivalReason();
            if (!StringUtils.isNullOrWhiteSpace(message)) {
                warningText = new DisplayText.LiteralText(message);
            } else {
                warningText = null;
            }
        }
        setActionsEnabled(appointment.hasExternalApptDetailsSecurity());
    }

    private String getLocationDetail(Context context) {
        if (appointment.isLocationDetailHidden()) {
            return null;
        }
        return AppointmentDisplayManager.getDepartmentAddress(appointment);
    }

    private String getSecondaryLocationText(Context context) {
        return AppointmentDisplayManager.getDepartmentAddress(appointment);
    }

    private String getProcedureSummary(Context context) {
        if (AppointmentDisplayManager.hasProcedures(appointment)) {
            return AppointmentDisplayManager.getProcedureSummaryText(context, appointment);
        }

        return null;
    }

    public void openDetails() {
        if (listener == null) {
            return;
        }
        listener.onOpenDetails(this.appointment);
    }

    public void reschedule() {
        if (listener == null) {
            return;
        }
        listener.onReschedule(this.appointment);
    }

    /**
     * The cancellation type is looked up from AppointmentService at the moment of the call and
     * passed along with the appointment.
     */
    public void cancelAppointment() {
        if (listener == null) {
            return;
        }

        AppointmentService.AppointmentCancellationType cancellationType = AppointmentService.getCancellationType(appointment);
        listener.onCancelAppointment(this.appointment, cancellationType);
    }

    public void checkIn() {
        if (listener == null) {
            return;
        }
        listener.onCheckIn(this.appointment);
    }

    public void setCheckInEnabled(boolean checkInEnabled) {
        this.checkInEnabled = checkInEnabled;
    }

    public void setTitleText(DisplayText titleText) {
        this.titleText = titleText;
    }

    public void setSubtitleText(DisplayText subtitleText) { this.subtitleText = subtitleText; }

    public void setFooterText(DisplayText footerText) {
        this.footerText = footerText;
    }

    /**
     * Resolution happens here, so lambda-backed texts reflect the appointment and Context at call
     * time, not at construction.
     */
    public String getTitleText(Context context) {
        if (titleText == null) {
            return null;
        }
        return titleText.resolveString(context);
    }

    public String getSubtitleText(Context context) {
        if (subtitleText == null) {
            return null;
        }
        return subtitleText.resolveString(context);
    }

    public String getFooterText(Context context) {
        if (footerText == null) {
            return null;
        }
        return footerText.resolveString(context);
    }

    /**
     * Checks in order: device location services enabled, then a facility address or coordinates,
     * then whether directions can be shown. The first failing check returns false.
     */
    public boolean isLocationAvailable(Context context) {
        if (!com.brivitra.patientengagement.core.utilities.LocationUtil.isLocationEnabled(context)) {
            return false;
        }

        boolean addressExists = LocationUtil.hasFacilityAddress(appointment);
        boolean coordinateExists = LocationUtil.hasCoordinates(appointment);
        if (!addressExists && !coordinateExists) {
            return false;
        }

        return LocationUtil.canShowDirections(appointment, context);
    }

    public DateViewModel getDateInfo() { return dateInfo; }
    public String getProcedureText(Context context) {
        if (procedureText == null) {
            return null;
        }
        return procedureText.resolveString(context);
    }
    public IconTextButtonViewModel getPrimaryAction() { return primaryAction; }
    public IconTextButtonViewModel getSecondaryAction() { return secondaryAction; }


    /**
     * Text appears only for more than one procedure. A count of 3 yields the plural resource
     * formatted with 3, while a count of 1 or null yields null.
     */
    public String getUpcomingCountText(Context context) {
        if (upcomingCount != null && upcomingCount > 1) {
            return context.getResources().getQuantityString(R.plurals.wp_appointment_number_upcoming_procedures, upcomingCount, upcomingCount);
        }
        return null;
    }
    public IProviderImageDataSource getImageSource() { return imageSource; }
    public boolean isVirtual() { return virtualFlag; }
    public boolean isVisible() { return visibleFlag; }
    public boolean hasDepartmentFlag() { return hasDepartment; }
    public boolean isLocationShown() { return showLocation; }
    public boolean isCheckInEnabled() { return checkInEnabled; }
    /**
     * @return the Text describing the Status of the appointment
     */
    public String getStatusText(Context context) {
        if(statusText == null) return null;
        return statusText.resolveString(context);
    }
    public String getDetailText(Context context) {
        if (detailText == null) {
            return null;
        }
        return detailText.resolveString(context);
    }
    public String getLocationText(Context context) {
        if (locationText == null) {
            return null;
        }
        return locationText.resolveString(context);
    }
    public String getRibbonText(Context context) {
        if (ribbonText == null) {
            return null;
        }
        return ribbonText.resolveString(context);
    }
    public boolean isExpandable() { return expandable; }
    /**
     * Returned unresolved, unlike the string getters; callers resolve it with their own Context.
     */
    public DisplayText getSummaryText () { return summaryText; }
    public String getLinkText(Context context) {
        if (linkText == null) {
            return null;
        }
        return linkText.resolveString(context);
    }
    public String getWarningText(Context context) {
        if(warningText == null) return null;
        return warningText.resolveString(context);
    }

    /**
     * @return the related items of the appointment
     */
    public List<OrganizationInfo> getRelatedItems() { return appointment.getOrganizationInfoList(); }
    public void setExpandable(boolean expandable) { this.expandable = expandable; }
    public void setDetailText(DisplayText detailText) {
        this.detailText = detailText;
    }
    public void setLocationText(DisplayText locationText) {
        this.locationText = locationText;
    }
    public void setProcedureText(DisplayText procedureText) { this.procedureText = procedureText; }
    public void setUpcomingCount(Integer upcomingCount) { this.upcomingCount = upcomingCount; }
    public void setImageSource(IProviderImageDataSource imageSource) { this.imageSource = imageSource; }
    public void setActionsEnabled(boolean actionsEnabled) { this.actionsEnabled = actionsEnabled; }
    public void setRibbonText(DisplayText ribbonText) { this.ribbonText = ribbonText; }
    public void setVirtual(boolean virtual) { virtualFlag = virtual; }
    public void setPrimaryAction(IconTextButtonViewModel primaryActionParam) { primaryAction = primaryActionParam; }
    public void setSecondaryAction(IconTextButtonViewModel secondaryActionParam) { secondaryAction = secondaryActionParam; }
    public void setHasDepartment(boolean hasDepartment) { this.hasDepartment = hasDepartment; }
    public void setVisible(boolean visibleFlag) { this.visibleFlag = visibleFlag; }
    public void setDateInfo(DateViewModel dateInfo) { this.dateInfo = dateInfo; }
    public void setLinkText(DisplayText linkText) { this.linkText = linkText; }
    public void setShowLocation(boolean showLocation) { this.showLocation = showLocation; }

    /**
     * Receives the actions requested for an appointment.
     */
    public interface AppointmentActionListener{

        /**
         * Raised by onNextStepRequested when the arrival banner asks for the next step.
         */
        void onAppointmentTapped(Appointment appointment);
        void onOpenDetails(Appointment appointment);
        void onCheckIn(Appointment appointment);
        void onReschedule(Appointment appointment);
        void onCancelAppointment(Appointment appointment, AppointmentService.AppointmentCancellationType appointmentCancellationType);
    }

    /**
     * Forwards the appointment passed by the banner, not this view model's field, to onCheckIn.
     */
    @Override
    public void onArrivalRequested(Appointment appointment) {

        if (listener == null) {
            return;
        }

        listener.onCheckIn(appointment);
    }

    @Override
    public void onNextStepRequested(Appointment appointment) {

        if (listener == null) {
            return;
        }

        listener.onAppointmentTapped(appointment);
    }

    private static String getAppointmentTitle(Appointment appointment, Context context) {
        return appointment.getTypeTitle(context);
    }

    /**
     * The status is computed with a flag for whether eCheckIn is Completed. UNDER_REVIEW,
     * READ_MESSAGE and DELETED_RESPONSE share the under-review label, and any status not listed
     * falls back to not-yet-submitted. It is reached only through the title lambda, which
     * populateCommon sets only for appointments with an e-visit.
     */
    private String getEVisitStatusText(Appointment appointment, Context context) {
        switch (appointment.getEVisit().getEVisitStatus(appointment.getECheckInStatus() == Appointment.ECheckInStatus.Completed)) {
            case NEW_MESSAGE:
                return context.getString(R.string.wp_futureappointment_evisit_status_new_message);
            case UNDER_REVIEW:
            case READ_MESSAGE:
            case DELETED_RESPONSE:
                return context.getString(R.string.wp_futureappointment_evisit_status_under_review);
            case SUBMITTED:
                return context.getString(R.string.wp_futureappointment_evisit_status_submitted);
            default:
                return context.getString(R.string.wp_futureappointment_evisit_status_not_yet_submitted);
        }

    }
}
