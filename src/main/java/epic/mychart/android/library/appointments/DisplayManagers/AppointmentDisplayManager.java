/*
 * Turns appointment models into the decisions and text the appointment screens show. Static
 * predicates decide which parts of a card or detail page apply: video, address, duration, barcode,
 * check-in and access to details. Formatters build time, arrival, duration, wait-list offer,
 * success and accessibility strings from the context's resources. The access checks in
 * canViewAppointmentDetails, canViewVisitSummary and canOpenAppointmentDetails share one choice:
 * external appointments that don't use legacy security, while the visits-list security feature is
 * available, read per-appointment flags; all others query the active person's named security
 * points. Higher-level builders such as getExpectedTimeText and getAccessibilityDescription call
 * the lower predicates and formatters, so changing one predicate changes every string built on it.
 * The class holds no state and cannot be instantiated.
 */
package epic.mychart.android.library.appointments.DisplayManagers;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2018;
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.ECheckInStep;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.RespondingMyChartUser;
import epic.mychart.android.library.appointments.Models.SurgicalProcedure;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.ViewModels.AppointmentCardModel;
import epic.mychart.android.library.customobjects.DialogContent;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.webapp.WebAppHelper;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class AppointmentDisplayManager {
    /**
     * Selects which list an appointment card belongs to; getAccessibilityDescription adds address,
     * department-or-provider name and duration only for UpcomingAppointmentsSection.
     */
    public enum FutureAppointmentSection {
        UpcomingAppointmentsSection,
        FutureAppointmentsSection
    }

    /**
     * Holder for the localized title and three action labels of the change-appointment prompt;
     * getChangeAppointmentAlert fills every field.
     */
    public static class ChangeAppointmentAlert {
        public String title;
        public String rescheduleAction;
        public String cancelAction;
        public String goBackAction;
    }

    /**
     * Title and message are kept as DisplayText so plural forms resolve later against a context;
     * getScheduledSuccessText fills both for the modes its switch lists and leaves them null for
     * any other mode.
     */
    public static class ScheduledSuccessText {
        public DisplayText title;
        public DisplayText message;
    }

    /**
     * Localized strings for the confirm-removal-from-wait-list prompt, all four filled by
     * getWaitListRemovalAlert.
     */
    public static class WaitListRemovalAlert {
        public String title;
        public String message;
        public String getOffAction;
        public String stayOnAction;
    }
    /**
     * Private constructor: the class only groups static helpers and is never instantiated.
     */
    private AppointmentDisplayManager() {}

    /**
     * Determines if a virtual visit is joinable.
     *
     * @param appt The appointment.
     * @return true if the appointment is joinable, false if it is not joinable.
     */
    public static boolean isVideoVisitJoinable(@NonNull Appointment appt) {
        // The appointment's own joinable flag counts only after isVideoVisit passes, so it is
        // ignored for non-telemedicine appointments and for external ones while telehealth is
        // unavailable.
        if (!isVideoVisit(appt)) {
            return false;
        }
        return appt.isVideoVisitJoinable();
    }

    /**
     * Checks if an appointment is a virtual visit.
     *
     * @param appt The appointment to check.
     * @return true if virtual visit, false if not virtual visit.
     */

    public static boolean isVideoVisit(@NonNull Appointment appt) {
        // Telemedicine is the first requirement; every later check assumes it.
        if (!appt.isTelemedicine()) {
            return false;
        }
        // Only external appointments need telehealth to be available; internal ones rely solely on
        // their telehealth-enabled flag below.
        if (appt.isExternal() && !TelemedicineUtil.isTelehealthAvailable()) {
            return false;
        }
        return appt.isTelehealthEnabled();
    }

    /**
     * Determines if the user can view a particular appointment's details.
     *
     * @param appt The appointment to check. 
     * @return true if user can see appointment details, false if not
     */

    public static boolean canViewAppointmentDetails(@NonNull Appointment appt) {
        // Both flags are computed before the admission branch, so the details security lookup runs
        // even when that branch returns.
        final boolean isEOT = appt.isEOT();
        // legacySecurity is the inverse of usesVisitsListSecurity: when true the active person's
        // APPTDETAILS security point decides, otherwise the appointment's external details flag
        // does.
        final boolean legacySecurity = !usesVisitsListSecurity(appt);
        final boolean hasDetailsSecurity = legacySecurity ? MyChartPerson.hasSecurityPoint("APPTDETAILS",
                ProxyUser.getActivePerson()) : appt.hasExternalApptDetailsSecurity();

        // Upcoming admissions are decided by admissions access alone, the same rule
        // canViewVisitSummary and canOpenAppointmentDetails apply, and never reach the EOT or
        // summary checks.
        if (appt.isUpcomingAdmissionType()) {
            if (!legacySecurity) {
                return appt.hasExternalAdmissionsSecurity();
            } else {
                return MyChartPerson.hasSecurityPoint("ADMISSIONS", ProxyUser.getActivePerson());
            }
        }

        // Access comes either through a viewable visit summary or through details security on a
        // non-EOT appointment; since canViewVisitSummary also requires non-EOT, an EOT appointment
        // that is not an admission always returns false.
        return canViewVisitSummary(appt) || (!isEOT && hasDetailsSecurity);
    }

    /**
     * Checks if a user can view a visit summary for an appointment.
     *
     * @param appt The appointment to check.
     * @return true if the user can view visit summary, false if not.
     */

    public static boolean canViewVisitSummary(@NonNull Appointment appt) {
        // Computed once and reused for both the admission branch and the summary security source.
        final boolean usesVisitsListSecurity = usesVisitsListSecurity(appt);

        if (appt.isUpcomingAdmissionType()) {
            if (usesVisitsListSecurity) {
                return appt.hasExternalAdmissionsSecurity();
            } else {
                return MyChartPerson.hasSecurityPoint("ADMISSIONS", ProxyUser.getActivePerson());
            }
        }

        // The summary security source follows the same split as details: the appointment's
        // external flag, or the active person's VISITSUMMARY point.
        boolean hasSummarySecurity = usesVisitsListSecurity ?
                appt.hasExternalVisitSummarySecurity() : MyChartPerson.hasSecurityPoint("VISITSUMMARY", ProxyUser.getActivePerson());

        // A summary needs all three conditions: not EOT, completed, and summary security from the
        // source chosen above.
        return !appt.isEOT() && appt.isCompleted() && hasSummarySecurity;
    }

    /**
     * Determines if an appointment is an ordinary appointment, i.e. one that is not on demand,
     * linked, an ED visit, or an eVisit.
     *
     * @param appt is the appointment.
     */
    public static boolean isOrdinaryAppointment(Appointment appt) {
        // Null counts as not ordinary; the checks short-circuit, so a null appointment is never
        // dereferenced.
        return appt != null &&
                !appt.isOnDemand() &&
                !appt.hasComponentAppointments() &&
                !appt.isEDVisit() &&
                !appt.hasEVisit();
    }

    /**
     * Determines if appointment has a different, more detailed expected time
     * that should be shown instead of the general start time.
     * 
     * @param appt The appointment.
     * @return true if appointment has different expected time, false if not.
     */
    public static boolean hasDifferentExpectedTime(@Nullable Appointment appt) {
        // Each guard below rules out a case with no separate arrival time to show (null, no
        // arrival time, surgery, TBD, on demand, eVisit, admission, ED, self-registration, hidden
        // times); only when all pass are the two times compared.
        if (appt == null) {
            return false;
        }

        if (appt.getArrivalDateTime() == null) {
            return false;
        }

        if (appt.isSurgeryVisit()) {
            return false;
        }

        if (appt.isTimeTBD()) {
            return false;
        }

        if (appt.isOnDemand()) {
            return false;
        }

        if (appt.hasEVisit()) {
            return false;
        }

        if (appt.isUpcomingAdmissionType()) {
            return false;
        }

        if (appt.isEDVisit()) {
            return false;
        }

        if (appt.isSelfRegistration()) {
            return false;
        }

        if (appt.shouldHideVisitTime()) {
            return false;
        }

        Date startTime = appt.getAdjustedDateTime();
        Date expectedTime = appt.getArrivalDateTime();

        // Arrival-time-only appointments always count as different; otherwise the arrival must
        // differ from the adjusted start, e.g. start 10:00 with arrival 9:45 gives true, equal
        // times give false. expectedTime is non-null here because of the earlier guard.
        return appt.isArrivalTimeOnly() || !expectedTime.equals(startTime);
    }

    /**
     * Determines whether or not to show start time for an appointment.
     *
     * @param appt The appointment.
     * @return true if we should show it's start time, false if otherwise.
     */
    public static boolean hasScheduledTime(@Nullable Appointment appt) {
        // A start time is shown only for non-null appointments that are neither on demand nor
        // eVisits and that have an adjusted start time.
        return appt != null &&
                !appt.isOnDemand() &&
                !appt.hasEVisit() &&
                appt.getAdjustedDateTime() != null;
    }

    /**
     * Does the appointment have location information that should be shown
     * 
     * @param appt The appointment.
     * @return true if appointment has location, false if not.
     */
    public static boolean hasLocationInfo(@Nullable Appointment appt) {
        // Both telemedicine flags are checked, so an appointment marked either
        // telemedicine-or-home or telemedicine shows no location, and neither does an eVisit.
        return appt != null &&
                !appt.isTelemedicineOrHome() &&
                !appt.isTelemedicine() &&
                !appt.hasEVisit();
    }

    /**
     * Returns whether an appointment is not on demand or an eVisit
     */
    public static boolean isInPersonVisit(Appointment appt) {
        // Null yields false; otherwise both the on-demand and eVisit flags must be clear.
        return appt != null ? (!appt.isOnDemand() & !appt.hasEVisit()) : false;
    }

    /**
     * Determines if an appointment can show the duration field, based on the appointment type
     * and whether a duration is available.
     *
     * @param appt The appointment.
     * @return true if should show duration.
     */
    public static boolean canShowDuration(@NonNull Appointment appt) {
        // Duration is suppressed for admissions, ED visits, appointments that disallow it,
        // on-demand visits, eVisits, surgeries, arrival-time-only appointments and hidden times;
        // only then is the value itself tested.
        if (appt.isUpcomingAdmissionType()) {
            return false;
        }

        if (appt.isEDVisit()) {
            return false;
        }

        if (!appt.getCanDisplayDuration()) {
            return false;
        }

        if (appt.isOnDemand()) {
            return false;
        }

        if (appt.hasEVisit()) {
            return false;
        }

        if (appt.isSurgeryVisit()) {
            return false;
        }
        
        if (appt.isArrivalTimeOnly()) {
            return false;
        }
        
        if (appt.shouldHideVisitTime()) {
            return false;
        }

        // A duration of zero or less shows nothing, so getDurationText returns null rather than a
        // 0-minute label.
        return appt.getDuration() > 0;
    }

    /**
     * Determines if an appointment has procedures.
     * 
     * @param appt The appointment.
     * @return true if appointment has procedures, false if not.
     */
    public static boolean hasProcedures(@NonNull Appointment appt) {
        // External appointments never list procedures here; a null or empty procedure list also
        // yields false.
        return !appt.isExternal() && appt.getProcedures() != null && appt.getProcedures().size() > 0;
    }

    /**
     * True if user can navigate to the appointment details screen.
     *
     * @param appt The appointment.
     * @return True if can open appointment details activity
     */
    public static boolean canOpenAppointmentDetails(@NonNull Appointment appt) {
        // Both gates apply before any security check: without the appointment's hasMoPvd flag or
        // with the web app disabled, details cannot be opened whatever the user's access.
        if (!appt.hasMoPvd()) {
            return false;
        }

        if (!ProxyUser.isWebAppEnabled(false)) {
            return false;
        }

        // Chooses between per-appointment flags and the active person's security points, as in the
        // other access checks.
        final boolean usesVisitListSecurity = usesVisitsListSecurity(appt);

        if (appt.isUpcomingAdmissionType()) {
            if (usesVisitListSecurity) {
                return appt.hasExternalAdmissionsSecurity();
            } else {
                return MyChartPerson.hasSecurityPoint("ADMISSIONS", ProxyUser.getActivePerson());
            }
        }

        // Unlike canViewAppointmentDetails, this ignores EOT and completion: either details or
        // visit-summary access is enough to open the screen.
        if (usesVisitListSecurity) {
            return appt.hasExternalApptDetailsSecurity() || appt.hasExternalVisitSummarySecurity();
        }

        return MyChartPerson.hasSecurityPoint("APPTDETAILS", ProxyUser.getActivePerson()) ||
                MyChartPerson.hasSecurityPoint("VISITSUMMARY", ProxyUser.getActivePerson());
    }

    /**
     * Determines if an appointment has an address we can show.
     *
     * @param appt The appointment.
     * @return true if an address can be shown.
     */
    public static boolean hasAddress(@Nullable Appointment appt) {
        // An address counts only when the location's address text has a non-whitespace character,
        // after null, telemedicine and eVisits are excluded.
        return appt != null &&
                !appt.isTelemedicine() &&
                !appt.hasEVisit() &&
                !StringUtils.isNullOrWhiteSpace(appt.getLocation().getAddressText());
    }

    /**
     * Checks if a details action should be shown.
     *
     * @param appt The appointment.
     * @return true if the details action should be shown.
     */
    public static boolean canShowDetailsAction(@NonNull Appointment appt) {
        // The details action needs clinical information, a completed visit that was not canceled,
        // a no-show or left without being seen, and finally the same access rule as
        // canViewAppointmentDetails.
        if (!appt.isClinicalInformationAvailable()) {
            return false;
        }

        if (!appt.isCompleted()) {
            return false;
        }

        if (appt.isCanceled() || appt.isNoShow() || appt.isLeftWithoutSeen()) {
            return false;
        }

        return canViewAppointmentDetails(appt);
    }

    /**
     * Returns the text that should be displayed for an appointment time.
     *
     * For on-demand and eVisits, an appropriate string is returned instead of a time.
     *
     * @param appt The appointment.
     * @return The time to display.
     */
    public static Pair<CharSequence, String> getTimeAndTimezonePair(@NonNull Context context, @NonNull Appointment appt) {
        // Both parts start empty, so a branch that sets nothing, such as a surgery visit with no
        // am/pm marker, returns an empty time and no zone name.
        CharSequence timeStr = "";
        String timeZoneStr = "";

        // Branch order sets precedence: an on-demand appointment that is also an eVisit shows the
        // on-demand text, and TBD wins over the surgery time of day.
        if (appt.isOnDemand()) {
            timeStr = context.getString(R.string.wp_futureappointment_time_ondemand);
        } else if (appt.hasEVisit()) {
            timeStr = context.getString(R.string.wp_futureappointment_time_evisit, CustomStrings.getStringValue(context, CustomStrings.StringType.EVISIT_TITLE));
        } else if (appt.isTimeTBD()) {
            timeStr = context.getString(R.string.wp_futureappointment_time_tbd);
        } else if (appt.isSurgeryVisit()) {
            // Surgery visits show only a morning or afternoon label; the match is on lowercase
            // am/pm, and am is tested first, so a value containing both gives the morning label.
            final String surgeryTime = appt.getSurgeryTimeOfDay();

            if (TextUtil.isEmpty(surgeryTime)) {
                // Since timeStr is already an empty string, no need to set it.
                // If the surgery time isn't empty but neither 'am' or 'pm', we just don't show anything.
            } else if (surgeryTime.contains("am")) {
                timeStr = context.getString(R.string.wp_futureappointment_surgery_amappointment);
            } else if (surgeryTime.contains("pm")) {
                timeStr = context.getString(R.string.wp_futureappointment_surgery_pmappointment);
            }
        } else {
            // Ordinary appointments get a clock time from the adjusted start time.
            Date startTime = appt.getAdjustedDateTime();
            TimeZone timeZone = appt.getAppointmentTimeZone();

            DateUtil.DateFormatType dayOfWkMnthDtYrTimeZoneFmtType;
            // The device's 24-hour setting chooses between the TIME_24 and TIME formats.
            if (DateFormat.is24HourFormat(context)) {
                dayOfWkMnthDtYrTimeZoneFmtType = DateUtil.DateFormatType.TIME_24;
            } else {
                dayOfWkMnthDtYrTimeZoneFmtType = DateUtil.DateFormatType.TIME;
            }

            // With an appointment time zone the time is formatted in the department's zone;
            // without one it is formatted by type with no zone and no zone name.
            if (timeZone != null) {
                TimeZone departmentTimeZone = appt.getDeptTimeZone();
                timeStr = DateUtil.formatDateInZone(context, startTime, dayOfWkMnthDtYrTimeZoneFmtType, departmentTimeZone);

                // The comparison uses the appointment's zone while the formatting and the zone
                // name use the department's zone; the name is added only when the appointment zone
                // differs from the device default.
                if (!TimeZone.getDefault().equals(timeZone)) {
                    timeZoneStr = AppointmentService.getTimeZoneName(departmentTimeZone, startTime);
                }
            } else {
                timeStr = DateUtil.formatDateOfType(context, startTime, dayOfWkMnthDtYrTimeZoneFmtType);
            }
        }

        return new Pair<>(timeStr, timeZoneStr);
    }

    public static CharSequence getAppointmentTimeDisplay(@NonNull Context context,
                                                         @NonNull Appointment appt) {
        // getTimeAndTimezonePair always returns non-null parts, so the length test is safe to
        // call.
        final Pair<CharSequence, String> timeAndTimeZone = getTimeAndTimezonePair(context, appt);

        // An empty zone name returns the plain time; otherwise time and zone name are combined
        // through the time-with-zone resource.
        if (timeAndTimeZone.second.length() == 0) {
            return timeAndTimeZone.first;
        } else {
            return context.getString(R.string.wp_futureappointmenttime_timetimezone,
                    timeAndTimeZone.first,
                    timeAndTimeZone.second);
        }
    }
    
    /**
     * Determines if an appointment has a barcode.
     *
     * @param appt The appointment.
     * @return true if appointment has a barcode, false if not.
     */
    public static boolean hasBarcode(@NonNull Appointment appt) {
        // Telemedicine and eVisits never show a barcode, even when linked child appointments carry
        // barcode keys.
        if (appt.isTelemedicine() || appt.hasEVisit()) {
            return false;
        }

        // For a parent with linked component appointments the parent's own key is ignored, and the
        // answer is true as soon as one child has a non-blank barcode key.
        if (appt.hasComponentAppointments()) {
            for (Appointment child : appt.getComponentAppointments()) {
                if (hasBarcodeValue(child)) {
                    return true;
                }
            }

            // No child with a barcode value means no barcode for the parent.
            return false;
        } else {
            return hasBarcodeValue(appt);
        }
    }

    public static boolean hasBarcodeValue(@NonNull Appointment appt) {
        // Repeats the telemedicine and eVisit exclusion so each child is judged by its own type
        // before its key is checked.
        if (appt.isTelemedicine() || appt.hasEVisit()) {
            return false;
        }

        // A null, empty or whitespace-only barcode key counts as no barcode.
        return !StringUtils.isNullOrWhiteSpace(appt.getBarcodeKey());
    }

    /**
     * Per-appointment security flags apply only to external appointments not using legacy security
     * and only while the visits-list security feature is available; every other appointment falls
     * back to the active person's security points.
     */
    private static boolean usesVisitsListSecurity(@NonNull Appointment appointment) {
        return appointment.isExternal() && !appointment.usesLegacySecurity() &&
                ProxyUser.isFeatureAvailable(EpicServicesAvailable2024.VISITS_LIST_SECURITY);
    }

    public static String getArrivalText(Context context, Appointment appointment) {
        // Returns null whenever there is no distinct arrival time, so callers must null-check the
        // result before display.
        if (!hasDifferentExpectedTime(appointment)) {
            return null;
        }

        String arrivalTime;
        final Date expectedDate = appointment.getArrivalDateTime();
        // The arrival time is formatted in the department zone, with the device's 24-hour setting
        // choosing the format.
        final TimeZone timeZone = appointment.getDeptTimeZone();
        final boolean is24HourFormat = DateFormat.is24HourFormat(context);
        final String formattedTime =
                DateUtil.formatDateInZone(context, expectedDate,
                        (is24HourFormat ? DateUtil.DateFormatType.TIME_24 : DateUtil.DateFormatType.TIME),
                        timeZone);

        // The zone name is appended only when the appointment's zone differs from the device
        // default and the lookup returns a non-empty name; otherwise the bare time is used.
        if (!TimeZone.getDefault().equals(appointment.getAppointmentTimeZone())) {
            // Mobile's TimeZone is different than the appointment's TimeZone
            final String timezoneDisplayName =
                    AppointmentService.getTimeZoneName(timeZone, expectedDate);

            if (!TextUtil.isEmpty(timezoneDisplayName)) {
                arrivalTime = context.getString(R.string.wp_futureappointmenttime_timetimezone,
                        formattedTime,
                        timezoneDisplayName);
            } else {
                arrivalTime = formattedTime;
            }
        } else {
            arrivalTime = formattedTime;
        }

        // Telemedicine-or-home appointments get the join-time wording; every other appointment
        // gets the arrival-time wording around the same time text.
        if (appointment.isTelemedicineOrHome()) {
            return context.getString(R.string.wp_futureappointment_jointime, arrivalTime);
        }

        return context.getString(R.string.wp_futureappointment_arrivaltime, arrivalTime);
    }

    /**
     * If the department display name is present, then return it.  Otherwise, return the provider display name.
     *
     * @param appt The appointment.
     * @return Either the department name or the provider name.
     */
    public static String getDepartmentOrProviderName(@NonNull Appointment appt) {
        // Virtual appointments have no place to name, so null is returned before department or
        // provider are read.
        if (appt.isTelemedicineOrHome() || appt.isTelemedicine()) {
            return null;
        }

        Department dept = appt.getPrimaryDepartment();
        String name = dept == null ? null : dept.getName();
        // A department name that is null or whitespace falls through to the provider's name; a
        // blank provider name also maps to null, so callers never receive a blank string.
        if (!StringUtils.isNullOrWhiteSpace(name)) {
            return name;
        }

        Provider provider = appt.getPrimaryProvider();
        name = provider == null ? null : provider.getName();
        return !StringUtils.isNullOrWhiteSpace(name) ? name : null;
    }

    /**
     * Returns the name of the location where a patient should go when admitted.
     *
     * @param appt The appointment.
     * @return The specific location in the hospital for the admission.
     */
    public static String getAdmissionLocation(@NonNull Appointment appt) {
        // Only upcoming admissions that are not virtual return a location name.
        if (!appt.isUpcomingAdmissionType()) {
            return null;
        }

        if (appt.isTelemedicineOrHome() || appt.isTelemedicine()) {
            return null;
        }

        return appt.getLocation().getLocationName();
    }

    /**
     * Same virtual exclusion as getDepartmentAddress, but with no fallback to the provider when
     * the department is missing.
     */
    public static String getDepartmentName(@NonNull Appointment appt) {
        if (appt.isTelemedicineOrHome() || appt.isTelemedicine()) {
            return null;
        }

        Department dept = appt.getPrimaryDepartment();
        return dept == null ? null : dept.getName();
    }

    /**
     * Returns a department address.
     *
     * @param appt The appointment.
     * @return The department address.
     */
    public static String getDepartmentAddress(@NonNull Appointment appt) {
        if (appt.isTelemedicineOrHome() || appt.isTelemedicine()) {
            return null;
        }

        Department dept = appt.getPrimaryDepartment();
        // The display address may still be null or empty; callers check it with TextUtil.isEmpty
        // before use.
        return dept == null ? null : dept.getDisplayAddress();
    }

    public static String getExpectedTimeText(@NonNull Context context, @NonNull Appointment appt) {
        // The time display is computed first, but when visit times are hidden the result is empty
        // regardless.
        final CharSequence timeText = getAppointmentTimeDisplay(context, appt);
        boolean hideTimes = appt.shouldHideVisitTime();

        if (hideTimes) {
            return "";
        }

        // An empty time text ends here except for upcoming admissions, which can still produce
        // text from the surgery time of day.
        if (TextUtil.isEmpty(timeText) && !appt.isUpcomingAdmissionType()) {
            return "";
        }

        // Surgery, TBD, on-demand and eVisit appointments already carry their full wording from
        // getTimeAndTimezonePair, so it is returned unchanged; because this is tested first, a
        // surgery admission also takes this path.
        if (appt.isSurgeryVisit() ||
                appt.isTimeTBD() ||
                appt.isOnDemand() ||
                appt.hasEVisit()) {
            return timeText.toString();
        } else if (appt.isUpcomingAdmissionType() && !appt.isInProgress()) {
            String outputText;

            if (appt.hasSurgeryTimeOfDay()) {
                // Upper-casing makes the AM/PM match case-insensitive here, unlike the
                // lowercase-only check in getTimeAndTimezonePair; a value with neither marker
                // yields an empty string.
                String upperSurgeryExpectedTime = appt.getSurgeryTimeOfDay().toUpperCase();

                // The 24-hour setting picks between the 24-hour and 12-hour fuzzy wordings for the
                // same morning or afternoon choice.
                if (DateFormat.is24HourFormat(context)) {
                    if (upperSurgeryExpectedTime.contains("AM")) {
                        outputText = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_24Hour_AM);
                    } else if (upperSurgeryExpectedTime.contains("PM")) {
                        outputText = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_24Hour_PM);
                    } else {
                        //Yield an empty string
                        outputText = "";
                    }
                } else {
                    if (upperSurgeryExpectedTime.contains("AM")) {
                        outputText = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_12Hour_AM);
                    } else if (upperSurgeryExpectedTime.contains("PM")) {
                        outputText = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_12Hour_PM);
                    } else {
                        //Yield an empty string
                        outputText = "";
                    }
                }

                // The zone name is looked up for the adjusted start time in the department zone
                // and appended only when that zone differs from the device default and the name is
                // non-empty.
                TimeZone departmentTimeZone = appt.getDeptTimeZone();
                if (!TimeZone.getDefault().equals(departmentTimeZone)){
                    Date apptStartTime = appt.getAdjustedDateTime();
                    String timeZoneStr = AppointmentService.getTimeZoneName(departmentTimeZone, apptStartTime);
                    if (!TextUtil.isEmpty(timeZoneStr)){
                        outputText = context.getString(R.string.wp_futureappointmenttime_timetimezone, outputText, timeZoneStr);
                    }
                }

            } else {
                // Without a surgery time of day, the ordinary time text is wrapped in the
                // expected-time wording.
                outputText = context.getString(R.string.wp_futureappointment_expected_time, timeText);
            }

            return outputText;
        } else if (appt.isEDVisit()) {
            // ED visits show a fixed expected-time string rather than a clock time.
            return context.getString(R.string.wp_ed_visit_expected_time);
        } else if (appt.isArrivalTimeOnly()) {
            // Arrival-time-only appointments return nothing here; their time is shown through
            // getArrivalText instead.
            return "";
        } else {
            // All remaining appointments, including admissions already in progress, show the time
            // as a start time.
            return context.getString(R.string.wp_futureappointmenttime_start_time, timeText);
        }
    }

    public static boolean isEcheckinAvailable(@NonNull Appointment appt) {
        // External appointments need a specific services-available feature before any other check.
        if (appt.isExternal() && !ProxyUser.isFeatureAvailable(EpicServicesAvailable2018.MO_HAPPYTOGETHER)) {
            return false;
        }

        // Every appointment needs mobile-optimized web to be enabled.
        if (!WebAppHelper.isMobileOptimizedWebEnabled()) {
            return false;
        }

        // Internal appointments also need the active person's ECHECKIN security point; external
        // ones skip this lookup.
        if(!appt.isExternal() && !MyChartPerson.hasSecurityPoint("ECHECKIN", ProxyUser.getActivePerson())) {
            return false;
        }

        // Only NotStarted, InProgress and Completed make check-in available, so a completed
        // check-in still counts; any other status falls through to false.
        switch (appt.getECheckInStatus()) {
            case NotStarted:
            case InProgress:
            case Completed:
                return true;
        }

        return false;
    }

    /**
     * Custom check-in is the patient's own arrival: offered while the appointment allows
     * user-initiated arrival and the patient has not yet arrived.
     */
    public static boolean isCustomCheckInAvailable(@NonNull Appointment appt) {
        return appt.isUserInitiatedArrivalAllowed() && appt.getArrivalStatus() == Appointment.ArrivalStatus.DEFAULT;
    }

    /**
     * A visit that has moved to one of the past categories.
     */
    public static boolean isPastVisit(@Nullable Appointment appt) {
        // Completion is the only criterion; null is never a past visit.
        return appt != null && appt.isCompleted();
    }

    /**
     * A past visit without a mobile-optimized summary opens its past-visit details when the user
     * may see them.
     */
    public static boolean shouldOpenPastVisitDetails(@NonNull Appointment appt) {
        // Delegates entirely to canViewAppointmentDetails, so any change there changes this too.
        return canViewAppointmentDetails(appt);
    }

    /**
     * The names of the appointment's procedures, one a line, or null when it has none.
     */
    public static String getProcedureSummaryText(@NonNull Context context, @NonNull Appointment appt) {
        // Blank names are skipped and a newline goes only between kept names, e.g. names A, blank,
        // B give A and B on two lines; when every name is blank the result is null.
        StringBuilder sb = new StringBuilder();
        for (SurgicalProcedure procedure : appt.getProcedures()) {
            if (StringUtils.isNullOrWhiteSpace(procedure.getName())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(procedure.getName());
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * True when at least one linked child passes isEcheckinAvailable; the parent's own check-in
     * status is not considered.
     */
    public static boolean hasEcheckinAvailableChild(@NonNull Appointment parent) {
        for (Appointment child : parent.getComponentAppointments()) {
            if (isEcheckinAvailable(child)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasIncompleteEcheckinChild(@NonNull Appointment appt) {
        for (Appointment child : appt.getComponentAppointments()) {
            // A child is incomplete when check-in is available for it but its status is not
            // Completed, e.g. a NotStarted or InProgress child.
            if (isEcheckinAvailable(child) && child.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
                return true;
            }
        }

        return false;
    }


    public static boolean canCheckInForAppointment(@NonNull Appointment appt) {
        // Parents with component appointments defer to their children; a standalone appointment is
        // checked directly.
        if (appt.hasComponentAppointments()) {
            return hasEcheckinAvailableChild(appt);
        } else {
            return isEcheckinAvailable(appt);
        }
    }

    /**
     * Determines if MyChart mobile supports eCheckin for the given list of eCheckIn steps
     * 
     * @param appt The appointment to check
     * @return true if supported false if not
     */
    public static boolean isEcheckinSupported(@NonNull Appointment appt) {
        
        // A null or empty step list is unsupported; otherwise any step whose id equals "7",
        // ignoring case, makes the whole list unsupported.
        if(appt.getECheckInSteps() != null && !appt.getECheckInSteps().isEmpty()) {
            for(ECheckInStep step : appt.getECheckInSteps()){
                if(step.getStepId().equalsIgnoreCase("7")){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the checkin title based on the appointment - either Self-registration (ED) or eCheckin (non-ED)
     * or eVisit
     *
     * @param appt The appointment.
     * @return the checkin title.
     */
    public static String getEcheckinTitle(@NonNull Context context, @NonNull Appointment appt) {
        // Branch order sets precedence: the eVisit title wins over the admission title, and the ED
        // self-registration title applies only when both the ED and self-registration flags are
        // set.
        if (appt.hasEVisit()) {
            return CustomStrings.getStringValue(context, CustomStrings.StringType.EVISIT_TITLE);
        } else if (appt.isUpcomingAdmissionType()) {
            return CustomStrings.getStringValue(context, CustomStrings.StringType.ECHECKIN_FOR_INPATIENT);
        } else if (appt.isEDVisit() && appt.isSelfRegistration()) {
            return CustomStrings.getStringValue(context, CustomStrings.StringType.ED_SELF_REGISTRATION);
        } else {
            return CustomStrings.getStringValue(context, CustomStrings.StringType.ECHECKIN);
        }
    }

    /**
     * Returns the details of the eCheckin for an appointment that can be displayed after check-in completed
     * 
     * @param appt The appointment.
     * @return the checkin completed details
     */
    public static String getEcheckinCompleteDetails(@NonNull Context context, @NonNull Appointment appt) {
        String completeText = CustomStrings.getStringValue(context, CustomStrings.StringType.ECHECKIN_COMPLETE_DETAILS);
        // The custom completion text is used only for internal appointments that are not ED
        // self-registrations and only when it is not blank; otherwise a generic message is built
        // around getEcheckinTitle.
        if(StringUtils.isNullOrWhiteSpace(completeText) || appt.isExternal() || (appt.isEDVisit() && appt.isSelfRegistration())) {
            return context.getString(R.string.wp_future_appointment_echeckin_complete_details_message,
                    getEcheckinTitle(context, appt));
        }

        return completeText;
    }

    public static String getEcheckinCompleteHeader(@NonNull Context context, @NonNull Appointment appt) {
        String completeText = CustomStrings.getStringValue(context, CustomStrings.StringType.ECHECKIN_COMPLETE);
        // eVisits report their review state instead; ED self-registrations build the header from
        // their own title; then non-blank custom completion text; finally the generic header
        // around the eCheckin title.
        if (appt.hasEVisit()) {
            return getEvisitStatusTitle(context, appt);
        }else if (appt.isEDVisit() && appt.isSelfRegistration()) {
            return context.getString(R.string.wp_future_appointment_echeckin_complete_detail_header,
                    CustomStrings.getStringValue(context, CustomStrings.StringType.ED_SELF_REGISTRATION));
        } else if(!StringUtils.isNullOrWhiteSpace(completeText)){
            return completeText;
        }
        return context.getString(R.string.wp_future_appointment_echeckin_complete_detail_header,
                CustomStrings.getStringValue(context, CustomStrings.StringType.ECHECKIN));
    }

    public static String getEvisitStatusTitle(@NonNull Context context, @NonNull Appointment appointment) {
        // Checked from most to least advanced: unread response, any response, responsible
        // provider, else submitted; getEcheckinCompleteHeader calls this only after hasEVisit is
        // true.
        if (appointment.getEVisit().hasUnreadResponse()) {
            return context.getString(R.string.wp_appointment_new_evisit_message_section_title);
        }else if (appointment.getEVisit().hasAnyResponse()) {
            return context.getString(R.string.wp_appointment_evisit_has_read_response);
        }else if (appointment.getEVisit().hasResponsibleProvider()) {
            return context.getString(R.string.wp_appointment_evisit_under_review_section_title);
        }else{
            return context.getString(R.string.wp_appointment_evisit_submitted_section_title);
        }
    }

    public static String getOfferExpirationText(@NonNull Context context, @NonNull Date offerExpiration,
                                                boolean isLinkedFastPass) {
        // The time always uses the TIME format here, independent of the device's 24-hour setting.
        String timeStr = DateUtil.formatDateOfType(context, offerExpiration, DateUtil.DateFormatType.TIME);
        String dateStr;

        // Today and tomorrow get relative wording with only the time; any other day also includes
        // the full date.
        if (DateUtil.isToday(offerExpiration)) {
            dateStr = context.getString(R.string.wp_appointment_offer_expire_today, timeStr);
        } else if (DateUtil.isTomorrow(offerExpiration)) {
            dateStr = context.getString(R.string.wp_appointment_offer_expire_tomorrow, timeStr);
        } else {
            String formattedDateStr = DateUtil.formatDateOfType(context, offerExpiration,
                    DateUtil.DateFormatType.FULL);

            dateStr = context.getString(R.string.wp_appointment_offer_expire, formattedDateStr, timeStr);
        }

        // The prompt prefix is concatenated directly, so any spacing between prefix and date text
        // comes from the string resources.
        String prefix = isLinkedFastPass ?
                context.getString(R.string.wp_appointment_linked_fast_pass_offer_prompt) :
                context.getString(R.string.wp_appointment_standalone_fast_pass_offer_prompt);

        return prefix + dateStr;
    }

    public static String getWaitListOfferStatusText(@NonNull Context context, @Nullable WaitListEntry entry) {
        // Returns null when there is no entry, no best offer or no status, so no unavailable text
        // is shown in those cases.
        if (entry == null) {
            return null;
        }

        Offer offer = entry.getBestOffer();

        if (offer == null) {
            return null;
        }

        Offer.OfferStatus offerStatus = offer.getStatus();

        if (offerStatus == null) {
            return null;
        }

        RespondingMyChartUser respondingUser = offer.getRespondingUser();
        // The responding user's name chooses between the with-name and no-name variants of the
        // declined and accepted messages.
        String responseUserName = respondingUser == null ? null : respondingUser.getUserName();
        String messageText = null;

        switch (offerStatus) {
            case Declined:
                if (!StringUtils.isNullOrWhiteSpace(responseUserName)) {
                    messageText = context.getString(R.string.wp_appointment_offer_cell_declined, responseUserName);
                } else {
                    messageText = context.getString(R.string.wp_appointment_offer_cell_declined_no_user);
                }
                break;
            case Accepted:
                // An accepted offer without a current appointment leaves messageText null, which
                // falls back to the unavailable text below.
                AutoWaitListAppointment appt = entry.getCurrentAppointment();

                if (appt == null) {
                    break;
                }

                // Date and time are formatted in the appointment's display zone, the time in the
                // TIME format.
                String dateText = DateUtil.formatDateInZone(context, appt.getDateTime(),
                        DateUtil.DateFormatType.FULL, appt.getDisplayTimeZone());
                String timeText = DateUtil.formatDateInZone(context, appt.getDateTime(),
                        DateUtil.DateFormatType.TIME, appt.getDisplayTimeZone());

                if (!StringUtils.isNullOrWhiteSpace(responseUserName)) {
                    messageText = context.getString(R.string.wp_appointment_offer_cell_accepted,
                            responseUserName, dateText, timeText);
                } else {
                    messageText = context.getString(R.string.wp_appointment_offer_cell_accepted_no_user,
                            dateText, timeText);
                }
                break;
            case Expired:
                messageText = context.getString(R.string.wp_appointment_offer_cell_expired);
                break;
            default:
                break;
        }

        // Any status not handled above, or an accepted offer with no appointment, ends with the
        // unavailable message.
        if (StringUtils.isNullOrWhiteSpace(messageText)) {
            messageText = context.getString(R.string.wp_appointment_offer_cell_unavailable);
        }
        
        return messageText;
    }

    public static boolean isOfferActionable(@NonNull Offer offer) {
        Offer.OfferStatus offerStatus = offer.getStatus();

        // Active, Unavailable, Expired, Deleted and Declined are always actionable; Accepted is
        // actionable only while its wait-list entry still has a current appointment, and otherwise
        // falls through to false.
        switch (offerStatus) {
            case Active:
            case Unavailable:
            case Expired:
            case Deleted:
            case Declined:
                return true;

            case Accepted:
                WaitListEntry waitListEntry = offer.getWaitListEntry();

                if (waitListEntry != null && waitListEntry.getCurrentAppointment() != null) {
                    return true;
                }
        }

        return false;
    }

    public static WaitListRemovalAlert getWaitListRemovalAlert(@NonNull Context context) {
        // Builds a new holder on each call from fixed string resources.
        WaitListRemovalAlert confirmationAlert = new WaitListRemovalAlert();
        confirmationAlert.title = context.getString(R.string.wp_appointment_wait_list_confirm_removal_alert_title);
        confirmationAlert.message = context.getString(R.string.wp_appointment_wait_list_confirm_removal_alert_message);
        confirmationAlert.getOffAction = context.getString(R.string.wp_appointment_wait_list_confirm_removal_get_off_action_title);
        confirmationAlert.stayOnAction = context.getString(R.string.wp_appointment_wait_list_confirm_removal_stay_on_action_title);

        return confirmationAlert;
    }

    /**
     * Removal and add failures share the generic failure title and differ only in the message.
     */
    public static DialogContent getWaitListRemovalErrorAlert(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointments_error_removing_wait_list_alert_message);

        return new DialogContent(title, message);
    }

    public static DialogContent getWaitListAddErrorAlert(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointments_error_adding_wait_list_alert_message);

        return new DialogContent(title, message);
    }

    public static DialogContent getVideoTooEarlyAlert(@NonNull Context context, int minutesBeforeApptStart) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // The minute count is passed to the message resource as a string, e.g. 15 becomes "15".
        String message = context.getString(R.string.wp_appointment_video_too_early, Integer.toString(minutesBeforeApptStart));

        return new DialogContent(title, message);
    }

    public static DialogContent getCannotJoinVideoAlert(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // The message comes from configurable custom strings rather than a fixed resource, as in
        // getNotAllowedToJoinVideoAlert.
        String message = CustomStrings.getStringValue(context, CustomStrings.StringType.CANNOT_JOIN_VIDEO_VISIT_MESSAGE);

        return new DialogContent(title, message);
    }

    public static DialogContent getNotAllowedToJoinVideoAlert(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = CustomStrings.getStringValue(context, CustomStrings.StringType.NOT_ALLOWED_TO_JOIN_VIDEO_VISIT_MESSAGE);

        return new DialogContent(title, message);
    }

    public static DialogContent getVideoInitFailedAlert(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointment_video_initialization_failed_generic_message);

        return new DialogContent(title, message);
    }

    public static DialogContent getVideoTestSucceededAlert(@NonNull Context context) {
        // Unlike the failure alerts, the test-succeeded and conference-full alerts use their own
        // titles.
        String title = context.getString(R.string.wp_appointment_video_test_succeeded_title);
        String message = context.getString(R.string.wp_appointment_video_test_succeeded_message);

        return new DialogContent(title, message);
    }

    public static DialogContent getVideoConferenceFullAlert(@NonNull Context context) {
        String title = context.getString(R.string.wp_appointment_video_conference_full_title);
        String message = context.getString(R.string.wp_appointment_video_conference_full_message);

        return new DialogContent(title, message);
    }

    public static DialogContent getAppointmentErrorAlert(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_generic_servererror);

        return new DialogContent(title, message);
    }

    public static DialogContent getConfirmingErrorAlert(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointment_error_confirming_message);

        return new DialogContent(title, message);
    }

    public static ChangeAppointmentAlert getChangeAppointmentAlert(@NonNull Context context) {
        ChangeAppointmentAlert properties = new ChangeAppointmentAlert();
        properties.title = context.getString(R.string.wp_appointments_change_appointment_type_alert_title);
        properties.rescheduleAction = context.getString(R.string.wp_appointment_change_appointment_reschedule_alert_action_title);
        properties.cancelAction = context.getString(R.string.wp_appointment_change_appointment_cancel_alert_action_title);
        properties.goBackAction = context.getString(R.string.wp_generic_go_back);

        return properties;
    }

    public static ScheduledSuccessText getScheduledSuccessText(JustScheduledDetails justScheduledDetails,
                                                               boolean title) {
        // The appointment count chooses the plural form for both title and message, e.g. 1 versus
        // 3 appointments.
        int apptCount = justScheduledDetails.getNumAppts();
        ScheduledSuccessText scheduledSuccessText = new ScheduledSuccessText();
        DisplayText.PluralText message;

        // title picks the message variant: true uses the success-message plural, false the
        // alert-message plural.
        switch (justScheduledDetails.getMode()) {
            // Unknown falls through to Schedule and gets identical text.
            case Unknown:
            case Schedule:
                scheduledSuccessText.title = new DisplayText.PluralText(R.plurals.wp_appointment_direct_scheduled_success_title,
                        apptCount);

                if (title) {
                    message = new DisplayText.PluralText(R.plurals.wp_appointment_direct_scheduled_success_message,
                            apptCount);
                } else {
                    message = new DisplayText.PluralText(R.plurals.wp_appointment_direct_scheduled_success_alert_message,
                            apptCount);
                }

                scheduledSuccessText.message = message;

                break;
            // Reschedule uses the same title and message choice as Schedule, then joins the
            // reschedule instructions onto the message with a newline.
            case Reschedule:
                scheduledSuccessText.title = new DisplayText.PluralText(R.plurals.wp_appointment_direct_scheduled_success_title,
                        apptCount);

                if (title) {
                    message = new DisplayText.PluralText(R.plurals.wp_appointment_direct_scheduled_success_message,
                            apptCount);
                } else {
                    message = new DisplayText.PluralText(R.plurals.wp_appointment_direct_scheduled_success_alert_message,
                            apptCount);
                }

                DisplayText description = getRescheduleInstructions();

                scheduledSuccessText.message = new DisplayText.JoinedText("\n",
                        message, description);

                break;
            // Appointment requests ignore the title flag and always use the request-specific
            // plurals.
            case ApptRequest:
                scheduledSuccessText.title = new DisplayText.PluralText(R.plurals.wp_appointment_request_scheduled_success_title,
                        apptCount);

                scheduledSuccessText.message = new DisplayText.PluralText(R.plurals.wp_appointment_request_scheduled_success_message,
                        apptCount);

                break;
        }

        return scheduledSuccessText;
    }

    /**
     * Wraps the configurable reschedule-instructions custom string so it resolves when displayed.
     */
    private static DisplayText getRescheduleInstructions() {
        return new DisplayText.ResourceText(CustomStrings.StringType.RESCHEDULE_INSTRUCTIONS);
    }

    public static DisplayText getDurationText(@NonNull Appointment appt) {
        // Returns null whenever canShowDuration rejects the appointment, including a duration of
        // zero or less.
        if (!canShowDuration(appt)) {
            return null;
        }

        int duration = appt.getDuration();
        // Minutes split into hours and remainder, e.g. 95 gives 1 hour and 35 minutes
        // (hours-and-minutes text), 120 gives 2 hours (hours-only text), 45 gives 45 minutes
        // (minutes-only text).
        int durationHours = duration / 60;
        int durationMinutes = duration % 60;

        if (durationHours > 0 && durationMinutes > 0) {
            // Hour texts are built in lambdas because the plural lookup needs a context at resolve
            // time; the captured values are effectively final locals.
            return new DisplayText.StringProviderText((context) -> formatHoursMinutes(durationHours, durationMinutes, context));
        } else if (durationHours > 0) {
            return new DisplayText.StringProviderText((context) -> formatHours(durationHours, context));
        } else {
            // Minutes-only durations use a plain formatted resource with no plural handling.
            return new DisplayText.FormattedText(R.string.wp_appointment_duration_minutes, Integer.toString(durationMinutes));
        }
    }

    private static String formatHoursMinutes(int hours, int minutes, Context context) {
        // The plural form is chosen by hours alone, e.g. 1 hour 30 minutes uses the singular-hour
        // form.
        return context.getResources().getQuantityString(R.plurals.wp_appointment_duration_minutes_hours, hours,
                Integer.toString(hours), Integer.toString(minutes));
    }

    private static String formatHours(int hours, Context context) {
        return context.getResources().getQuantityString(R.plurals.wp_appointment_duration_hours, hours,
                Integer.toString(hours));
    }

    public static boolean hasArrivalStatus(@NonNull Appointment appt) {
        // External appointments and eVisits never show arrival status; otherwise the explicit show
        // flag wins.
        if (appt.isExternal()) {
            return false;
        }

        if (appt.hasEVisit()) {
            return false;
        }

        if (appt.shouldShowArrivalStatus()) {
            return true;
        }

        // Failing the show flag, the status must be neither value 0 nor DEFAULT to be shown.
        return appt.getArrivalStatus().getValue() != 0 && appt.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT;
    }

    public static String getAccessibilityDescription(@NonNull Context context,
                                                     @NonNull Appointment appt,
                                                     @NonNull FutureAppointmentSection section) {
        // The type display is resolved in every branch below, so it must be present.
        DisplayText apptTypeDisplay = appt.getTypeDisplay();

        Provider apptProvider = appt.getPrimaryProvider();
        // A missing provider, start time or location becomes an empty string, so the resource
        // formats never receive null for them.
        String apptProviderName = apptProvider != null ? appt.getPrimaryProvider().getName() : "";

        String dateStr = appt.getAdjustedDateTime() != null ? DateUtil.formatDateInZone(context, appt.getAdjustedDateTime(),
                DateUtil.DateFormatType.FULL, appt.getDeptTimeZone()) : "";

        String locationName = appt.getLocation() != null ? appt.getLocation().getLocationName() : "";

        // Computed up front for the barcode line, which names the check-in wording for this
        // appointment type.
        String checkinTitle = getEcheckinTitle(context, appt);

        String accessibilityStr;

        // ED visits speak only the type and a relative-fallback date; self-registrations give the
        // date plainly, others wrap it in the expected-date wording.
        if (appt.isEDVisit()) {
            accessibilityStr = apptTypeDisplay.resolveString(context) + " ";
            if (appt.isSelfRegistration()) {
                accessibilityStr +=
                        DateUtil.formatWithRelativeFallback(context, appt.getAdjustedDateTime(),
                                DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH,
                                appt.getDeptTimeZone());
            } else {
                accessibilityStr +=
                        context.getResources().getString(R.string.wp_ed_visit_expected_date,
                                DateUtil.formatWithRelativeFallback(context, appt.getAdjustedDateTime(),
                                        DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH,
                                        appt.getDeptTimeZone()));
            }
        } else {
            // Non-ED cards start with type, optional provider and full date.
            if (TextUtil.isEmpty(apptProviderName)) {
                accessibilityStr = context.getResources()
                        .getString(R.string.wp_appointment_voiceover_card_title,
                                apptTypeDisplay.resolveString(context), dateStr);
            } else {
                accessibilityStr = context.getResources()
                        .getString(R.string.wp_appointment_voiceover_card_title_with_provider,
                                apptTypeDisplay.resolveString(context), apptProviderName, dateStr);
            }

            // Telemedicine adds a line saying whether the video visit is ready to join or is a
            // video visit.
            if (appt.isTelemedicine()) {
                // Video Visit Detail Row
                if (isVideoVisitJoinable(appt)) {
                    accessibilityStr += "\n" + context.getResources().getString(R.string.wp_video_visit_banner_ready_title);
                } else {
                    accessibilityStr += "\n" + context.getResources().getString(R.string.wp_video_visit_mode_text);
                }
            }

            // QR Code or Barcode support
            if (hasBarcode(appt)) {
                accessibilityStr += "\n" + context.getResources()
                        .getString(R.string.wp_appointment_accessibility_card_title_barcode, checkinTitle);
            }
        }

        // Admissions add the location name, and in the upcoming section also the admission
        // location and department address, each ending with a period.
        if (appt.isUpcomingAdmissionType()) {
            if (!TextUtil.isEmpty(locationName)) {
                accessibilityStr += " " + locationName + ".";
            }

            if (section == FutureAppointmentSection.UpcomingAppointmentsSection) {
                String admissionLocation = getAdmissionLocation(appt);

                if (!TextUtil.isEmpty(admissionLocation)) {
                    accessibilityStr += " " + admissionLocation + ".";
                }

                String address = getDepartmentAddress(appt);
                if (!TextUtil.isEmpty(address)) {
                    accessibilityStr += " " + address + ".";
                }
            }

        } else {
            // Non-virtual, non-admission appointments add the department description, and in the
            // upcoming section also the address and department-or-provider name.
            if (!appt.isTelemedicine()) {
                if (appt.getPrimaryDepartment() != null) {
                    if (!TextUtil.isEmpty(appt.getPrimaryDepartment().getDescription())) {
                        accessibilityStr += " " + appt.getPrimaryDepartment().getDescription() + ".";
                    }
                }

                if (section == FutureAppointmentSection.UpcomingAppointmentsSection) {
                    String departmentAddr = AppointmentDisplayManager.getDepartmentAddress(appt);
                    if (!TextUtil.isEmpty(departmentAddr)) {
                        accessibilityStr += " " + departmentAddr + ".";
                    }

                    String departmentOrProviderName = AppointmentDisplayManager.getDepartmentOrProviderName(appt);
                    if (!TextUtil.isEmpty(departmentOrProviderName)) {
                        accessibilityStr += " " + departmentOrProviderName + ".";
                    }
                }
            }
        }

        // ED visits skip all time text here, as their date was already spoken above.
        if (!appt.isEDVisit()) {
            if (!appt.isUpcomingAdmissionType()) {
                // Expected time is spoken unless the time is TBD or the text is empty.
                String expectedTime = AppointmentDisplayManager.getExpectedTimeText(context, appt);
                if (!appt.isTimeTBD() && !TextUtil.isEmpty(expectedTime)) {
                    accessibilityStr += " " + expectedTime + ".";
                }

                String arrivalText = AppointmentDisplayManager.getArrivalText(context, appt);
                // Arrival text is appended only when the appointment has a distinct expected time
                // and the text is non-empty.
                if (AppointmentDisplayManager.hasDifferentExpectedTime(appt) && !TextUtil.isEmpty(arrivalText)) {
                    accessibilityStr += " " + arrivalText + ".";
                }

                String durationText = "";
                DisplayText durationDisplayText = AppointmentDisplayManager.getDurationText(appt);
                if (durationDisplayText != null) {
                    durationText = durationDisplayText.resolveString(context);
                }

                // Duration is resolved for every non-admission but spoken only in the upcoming
                // section.
                if (section == FutureAppointmentSection.UpcomingAppointmentsSection) {
                    if (!TextUtil.isEmpty(durationText)) {
                        accessibilityStr += " " + durationText + ".";
                    }
                }
            } else {
                // Admissions add only their expected or fuzzy time, and nothing when the time is
                // TBD.
                if (!appt.isTimeTBD()) {
                    String inpatientProcedureExpectedTime = AppointmentDisplayManager.getExpectedTimeText(context, appt);
                    if (!TextUtil.isEmpty(inpatientProcedureExpectedTime)) {
                        accessibilityStr += " " + inpatientProcedureExpectedTime + ".";
                    }
                }
            }
        }

        // Admissions with procedures end with a pluralized count, e.g. 2 chooses the plural form
        // and inserts 2.
        if (appt.isUpcomingAdmissionType() && appt.getSurgicalProcedureCount() > 0) {
            accessibilityStr += " "
                    + context.getResources().getQuantityString(R.plurals.wp_appointment_number_upcoming_procedures,
                            appt.getSurgicalProcedureCount(), appt.getSurgicalProcedureCount());
        }

        return accessibilityStr;
    }

    public static String getCardAccessibilityText(@NonNull Context context,
                                                  @NonNull AppointmentCardModel model) {
        // Builds card speech from the card model's prepared texts rather than from the
        // appointment, so it matches what the card displays.
        StringBuilder sb = new StringBuilder();
        String providerName = model.getProviderText(context);
        String startText = model.getStartText(context);
        String footerText = model.getFooterText(context);
        String habText = model.getAddressText(context);
        // Title and subheader become empty strings when missing so the title resources never
        // receive null.
        String headerText = StringUtils.isNullOrEmpty(model.getTitleText(context)) ? "" : model.getTitleText(context);
        String subheaderText = StringUtils.isNullOrEmpty(model.getSubheaderText(context)) ? "" : model.getSubheaderText(context);

        // Same title resources as getAccessibilityDescription, with the subheader in the date
        // position.
        if (StringUtils.isNullOrEmpty(providerName)) {
            sb.append(context.getResources().getString(R.string.wp_appointment_voiceover_card_title,
                    headerText, subheaderText));
        } else {
            sb.append(context.getResources().getString(R.string.wp_appointment_voiceover_card_title_with_provider,
                    headerText, providerName, subheaderText));
        }

        // Start text is wrapped in the show-start-time wording, the footer is appended as is, and
        // the address is wrapped in the address wording; each part follows a newline and is left
        // out when empty.
        if (!StringUtils.isNullOrEmpty(startText)) {
            String startString = context.getResources().getString(R.string.wp_futureappointment_show_start_time, startText);
            sb.append("\n");
            sb.append(startString);
        }

        if (!StringUtils.isNullOrEmpty(footerText)) {
            sb.append("\n");
            sb.append(footerText);
        }

        if (!StringUtils.isNullOrEmpty(habText)) {
            sb.append("\n");
            sb.append(context.getResources().getString(R.string.wp_appointment_ax_address, habText));
        }

        return sb.toString();
    }

}
