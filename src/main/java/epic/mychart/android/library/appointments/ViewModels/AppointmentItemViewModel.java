/*
 * Builds the display state for one appointment row. The constructor stores the appointment and
 * listener, then derives text entries, a date view model and visibility flags from the
 * appointment. Text entries are DisplayText objects that are resolved against a Context only when
 * a getter is called, and an unset entry resolves to null. Taps are forwarded to the listener
 * together with the appointment, and a missing listener makes a tap do nothing.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.DateViewModel;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.TimeZone;

/**
 * A view model for an {@link Appointment} item view.
 */
public class AppointmentItemViewModel implements AppointmentBannerListener {

    /**
     * Listener for item events.
     */
    public interface AppointmentItemListener {
        void onDetailsClicked(Appointment appointment);
        void onActionClicked(AppointmentBannerListener item, Appointment appointment);
    }

    //region Properties
    public List<OrganizationInfo> getRelatedItems() {
        return appointment.getOrganizationInfoList();
    }

    /**
     * Each text field stays null unless populateFields or the title helpers assign it; the
     * matching getter then returns null instead of resolving.
     */
    @Nullable private DisplayText primaryText;
    @Nullable private DisplayText secondaryText;
    @Nullable private DisplayText tertiaryText;
    @Nullable private DisplayText titleText;
    @Nullable private DisplayText subtitleText;
    @Nullable private DisplayText footerText;
    @Nullable private DateViewModel dateTimeViewModel;

    /**
     * The flags start false and populateFields sets some of them only on certain branches, so a
     * non-telemedicine appointment, for example, keeps showDetails and showActionButton false.
     */
    private boolean showTitle = false;
    private boolean showActionButton = false;
    private boolean showDetails = false;
    private boolean showLocationIcon = false;
    private boolean showVideoIcon = false;

    @NotNull private final DisplayText detailsText;
    //endregion

    private final Appointment appointment;
    private final AppointmentItemListener listener;

    public AppointmentItemViewModel(Appointment appt, AppointmentItemListener listener) {
        this.appointment = appt;
        this.listener = listener;

        // The appointment field must be assigned before this call, because populateFields and its
        // arrival-text lambda read this.appointment rather than the parameter.
        populateFields(appointment);



        // Upcoming admissions use the primary provider's name as the title when there is a
        // provider, or else the location name as the footer. Every other appointment gets only the
        // provider name as its title, and nothing when there is no provider.
        if (appt.isUpcomingAdmissionType()) {
            initSubtitle(appt);
        } else {
            initTitle(appt);
        }

        // The title is shown only for external appointments, even when a title text was set for
        // others.
        setShowTitle(appt.isExternal());

        // The details text is a provider, so the accessibility description for the future section
        // is rebuilt on each resolve with whatever Context the view supplies.
        DisplayText.StringProviderText.StringProvider detailsSectionTitleProvider = (Context context) ->
                getFutureSectionTitle(appt, context);

        detailsText = new DisplayText.StringProviderText(detailsSectionTitleProvider);
    }

    private void initTitle(Appointment appt) {
        if (appt.getPrimaryProvider() != null) {
            setTitleText(new DisplayText.LiteralText(appt.getPrimaryProvider().getName()));
        }
    }

    private void initSubtitle(Appointment appt) {
        if (appt.getPrimaryProvider() != null) {
            setTitleText(new DisplayText.LiteralText(appt.getPrimaryProvider().getName()));
            return;
        }
        if (appt.getLocation() != null) {
            setFooterText(new DisplayText.LiteralText(appt.getLocation().getLocationName()));
        }
    }

    private void populateFields(final Appointment appointment) {

        // Telemedicine visits are shown in the device's default time zone; all other visits use
        // the appointment's own zone.
        TimeZone timeZone = appointment.isTelemedicine() ? TimeZone.getDefault() : appointment.getTimeZone();

        setDateTimeViewModel(
                new DateViewModel(appointment.getAdjustedDateTime(),timeZone));

        setTertiaryText(appointment.getTypeDisplay());

        // Special UI considerations for telemedicine
        if (appointment.isTelemedicine()) {
            // Video visits show details and hide the action button, and other telemedicine visits
            // do the reverse: isVideoVisit false gives showDetails false and showActionButton
            // true.
            boolean isVideoVisit = AppointmentDisplayManager.isVideoVisit(appointment);

            setShowDetails(isVideoVisit);
            setShowActionButton(!isVideoVisit);
        } else {
            // Department name
            if(!appointment.hasEVisit() && appointment.getPrimaryDepartment() != null){
                setSubtitleText(new DisplayText.LiteralText(appointment.getPrimaryDepartment().getName()));
            }
        }

        // The location icon flag is driven by AppointmentDisplayManager.hasBarcode.
        setShowLocationIcon(AppointmentDisplayManager.hasBarcode(appointment));

        boolean hasDifferentExpectedTime = AppointmentDisplayManager.hasDifferentExpectedTime(this.appointment);
        // The arrival text becomes primary text only when the expected time differs; otherwise
        // primary text is cleared, so getPrimaryText returns null.
        if (hasDifferentExpectedTime) {
            setPrimaryText(new DisplayText.StringProviderText((context) ->
                    this.getAppointmentDate(context)));
        } else {
            setPrimaryText(null);
        }

        // Special handling for TBD and similar
        if (this.appointment.isTimeTbdWithoutSurgeryTime() || this.appointment.isUpcomingEd()) {
            setSecondaryText(null);
        } else {
            setSecondaryText(new DisplayText.StringProviderText(
                    (Context context) ->
                            AppointmentItemViewModel.getAppointmentTitle(appointment, context)
            ));
        }

        // True only for the UpcomingAdmission or UpcomingLD categories with zero surgical
        // procedures.
        boolean isUpcoming =
                (appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingAdmission
                        || appointment.getVisitCategory() == Appointment.VisitCategory.UpcomingLD)
                        && appointment.getSurgicalProcedureCount() == 0;

        // Any one of three conditions turns the video icon flag on: the active person holds the
        // APPTDETAILS security point, the appointment is external, or isUpcoming holds.
        setShowVideoIcon(MyChartPerson.hasSecurityPoint("APPTDETAILS", ProxyUser.getActivePerson()) ||
                appointment.isExternal() || isUpcoming);


    }

    //region Text composition helpers
    private static String getAppointmentTitle(Appointment item, Context context) {
        return AppointmentDisplayManager.getExpectedTimeText(context, item);
    }

    private static String getFutureSectionTitle(Appointment appointment, Context context) {
        return AppointmentDisplayManager.getAccessibilityDescription(context, appointment,
                AppointmentDisplayManager.FutureAppointmentSection.FutureAppointmentsSection);
    }

    private String getAppointmentDate(Context context) {
        return AppointmentDisplayManager.getArrivalText(context, appointment);
    }
    //endregion

    //region Getters and setters
    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowActionButton() {
        return showActionButton;
    }

    public void setShowActionButton(boolean showActionButton) {
        this.showActionButton = showActionButton;
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public boolean isShowVideoIcon() {
        return showVideoIcon;
    }

    public void setShowVideoIcon(boolean showVideoIcon) {
        this.showVideoIcon = showVideoIcon;
    }

    public boolean isShowLocationIcon() {
        return showLocationIcon;
    }

    public void setShowLocationIcon(boolean showLocationIcon) {
        this.showLocationIcon = showLocationIcon;
    }

    public String getPrimaryText(Context context) {
        return primaryText == null ? null : primaryText.resolveString(context);
    }

    public void setPrimaryText(DisplayText primaryText) {
        this.primaryText = primaryText;
    }

    public String getSecondaryText(Context context) {
        return secondaryText == null ? null : secondaryText.resolveString(context);
    }

    public void setSecondaryText(DisplayText secondaryText) {
        this.secondaryText = secondaryText;
    }

    public String getTertiaryText(Context context) {
        return tertiaryText == null ? null : tertiaryText.resolveString(context);
    }

    public void setTertiaryText(DisplayText tertiaryText) {
        this.tertiaryText = tertiaryText;
    }

    @NotNull
    public DisplayText getDetailsText() {
        return detailsText;
    }

    public String getTitleText(Context context) {
        return titleText == null ? null : titleText.resolveString(context);
    }

    public void setTitleText(DisplayText titleText) {
        this.titleText = titleText;
    }

    public String getSubtitleText(Context context) {
        return subtitleText == null ? null : subtitleText.resolveString(context);
    }

    public void setSubtitleText(DisplayText subtitleText) {
        this.subtitleText = subtitleText;
    }

    public String getFooterText(Context context) {
        return footerText == null ? null : footerText.resolveString(context);
    }

    public void setFooterText(DisplayText footerText) {
        this.footerText = footerText;
    }




    @Nullable
    public DateViewModel getDateTimeViewModel() {
        return dateTimeViewModel;
    }

    public void setDateTimeViewModel(@Nullable DateViewModel dateTimeViewModel) {
        this.dateTimeViewModel = dateTimeViewModel;
    }

    //endregion

    //region Event forwarding
    public void onDetailsTapped() {
        // A null listener turns the tap into a no-op instead of throwing.
        if (listener == null) return;
        listener.onDetailsClicked(this.appointment);
    }

    public void onActionTapped() {
        if (listener == null) return;
        // This view model is passed as the banner listener, along with the appointment.
        listener.onActionClicked(this, appointment);
    }
    //endregion
}
