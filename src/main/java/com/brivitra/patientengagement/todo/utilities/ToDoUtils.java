package com.brivitra.patientengagement.todo.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcel;
import android.util.MutableInt;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.todo.R;
import com.brivitra.patientengagement.todo.models.Appointment;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.brivitra.patientengagement.todo.models.FutureTask;
import com.brivitra.patientengagement.todo.models.HealthAdvisory;
import com.brivitra.patientengagement.todo.models.ListEntry;
import com.brivitra.patientengagement.todo.models.Medication;
import com.brivitra.patientengagement.todo.models.MedicationItem;
import com.brivitra.patientengagement.todo.models.NotificationGroup;
import com.brivitra.patientengagement.todo.models.PatientCreatedTask;
import com.brivitra.patientengagement.todo.models.PatientFriendlyName;
import com.brivitra.patientengagement.todo.models.Task;
import com.brivitra.patientengagement.todo.models.TaskDetails;
import com.brivitra.patientengagement.todo.models.TaskGroup;
import com.brivitra.patientengagement.todo.models.TaskInstance;
import com.brivitra.patientengagement.todo.models.TimeZoneInfo;
import com.brivitra.patientengagement.todo.tasks.TaskListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * General utilities that are needed for the To-Do Page.
 */
public class ToDoUtils {

    /**
     * Proxy sessions check the security point on the patient being accessed. Otherwise it is
     * checked on the logged-in user. A null context, or a proxy with no patient, yields false.
     */
    private static boolean checkSecurityPoint(@Nullable PatientContext patientContext,
                                              @NonNull String securityPoint) {
        boolean hasPermission = false;

        if (patientContext == null)
        {
            return hasPermission;
        }

        if (patientContext.isPatientProxy())
        {
            IPEPerson patient = patientContext.getPatient();
            if (patient != null)
            {
                hasPermission = patient.hasSecurityPoint(securityPoint);
            }
        }
        else
        {
            // Here getUser() is assumed non-null for non-proxy contexts, and a null user would
            // throw.
            hasPermission = patientContext.getUser().hasSecurityPoint(securityPoint);
        }

        return hasPermission;
    }

    public static void invalidateMyChartAlerts(Context context) {
        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        myChartRefComponentAPI.invalidateAlertsForPatient(context);
    }

    /**
     * Gets whether or not we can view an item as a part of upcoming orders.
     * @return If the info pins should be shown.
     */
    public static boolean canViewUpcomingOrders(PatientContext patientContext) {
        boolean hasPermission = false;

        hasPermission = checkSecurityPoint(patientContext, "UPCOMINGORDERS");

        return hasPermission;
    }

    /**
     * @return The title of the Appointment.
     */
    public static String getAppointmentTitle(Appointment appt, Context context) {
        // E-visits take their title from the e-visit status instead of the visit type.
        if (appt.hasEVisit()) {
            return getEVisitTitle(appt, context);
        }

        String visitName = appt.getVisitTypeName();
        if (StringUtils.isNullOrWhiteSpace(visitName)) {
            // With no visit type name, the title is built from component (panel) appointments. One
            // component gives its own name, two give both names, and more give the first name plus
            // a count of the rest. For example, four components give the first name and "3".
            final int componentAppointmentCount = appt.getComponentCount();
            if (componentAppointmentCount > 0) {
                final ArrayList<Appointment> componentAppointments = appt.getComponentAppointments();
                visitName = componentAppointments.get(0).getVisitTypeName();
                if (StringUtils.isNullOrWhiteSpace(visitName)) {
                    // Blank component names fall back to the default visit string so the formatted
                    // title never holds an empty name.
                    visitName = context.getString(R.string.wp_todo_default_visit_string);
                }
                String componentAppointmentVisitName = visitName;
                if (componentAppointmentCount == 1) {
                    return componentAppointmentVisitName;
                } else if (componentAppointmentCount == 2) {
                    String secondVisitName =  componentAppointments.get(1).getVisitTypeName();
                    if (StringUtils.isNullOrWhiteSpace(secondVisitName)) {
                        secondVisitName = context.getString(R.string.wp_todo_default_visit_string);
                    }
                    return context.getString(R.string.wp_todo_appointment_panel_visit_title_two_component_appointments,
                            componentAppointmentVisitName,
                            secondVisitName);
                } else {
                    return context.getString(R.string.wp_todo_appointment_panel_visit_title_more_than_two_component_appointments,
                            componentAppointmentVisitName,
                            Integer.toString(componentAppointmentCount - 1));
                }
            }
            // No name and no components: the default visit string is used.
            return context.getString(R.string.wp_todo_default_visit_string);
        }
        return visitName;
    }

    /**
     * Gets whether or not the current User can act on the given task.
     * Patient created tasks use the patient created task permissions, other tasks the assigned task permissions.
     */
    public static boolean canActOnTask(TaskDetails taskDetails, PatientContext patientContext) {
        if (taskDetails.getDismissed()) {
            return canCreatePatientTasks(patientContext);
        }
        return canViewAssignedTasks(patientContext);
    }

    /**
     * Displays a generic server error message.
     * @param activity The parent activity.
     */
    public static void showServerError(Activity activity) {
        if (activity != null) {
            ToastUtil.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param task The list item: an Appointment, a HealthAdvisory, a TaskInstance, a medication bucket or a future task.
     * @param context The context that this method is being called in.
     * @return Using the model information, retrieves the title of the desired list item.
     */
    public static String getItemTitle(Object task, Context context, PatientContext patientContext) {
        if (task instanceof Appointment) {
            return getAppointmentTitle((Appointment)task, context);
        }
        else if (task instanceof HealthAdvisory) {
            return ((HealthAdvisory)task).getName();
        }
		else if (task instanceof TaskInstance) {
			TaskInstance taskInstance = (TaskInstance)task;
            // MAR tasks are titled from their medication's display name, so they follow the
            // friendly, short and long name fallback.
            if (taskInstance.getTaskType() == Task.TaskType.MAR) {
                String medicationDisplayName = MedicationUtils.getMedicationDisplayName(taskInstance.getTaskDetails().getMedication(), context, patientContext);
                return medicationDisplayName;
            }
            else {
                return taskInstance.getTaskDetails().getTitle();
            }
            
		}
        else if (task instanceof MedicationItem) {
            return context.getString(R.string.wp_todo_medscoach_medsbucket_title);
        }
		else if (task instanceof FutureTask) {
			return ((FutureTask)task).getTitle(context);
		}
        // Unrecognized item types give an empty title rather than null.
        return "";
    }

    private static String getEVisitTitle(Appointment appt, Context context) {
        EVisit eVisit = appt.getEVisit();
        String reason = eVisit.getReasonForVisit();
        String eVisitNameString;
        // Uses the organization's custom e-visit name when an organization exists. This assumes
        // ContextProvider has a current context.
        IPEOrganization org =  ContextProvider.get().getContext().getOrganization();

        if( org != null)
        {
            eVisitNameString = org.getCustomString(context, IPEOrganization.OrganizationCustomString.EVISIT_NAME);
        }
        else
        {
            eVisitNameString = context.getString(R.string.wp_futureappointment_evisit_name);
        }
        // The status depends on whether the appointment is completed. Unread responses,
        // submitted-style states and provider-initiated visits each get a distinct string.
        switch (eVisit.getEVisitStatus(appt.getStatus() == Appointment.CheckInStatus.COMPLETED)) {
            case NEW_MESSAGE:
                return context.getString(R.string.wp_todo_evisit_unread_response, eVisitNameString, reason);
            case SUBMITTED:
            case UNDER_REVIEW:
            case READ_MESSAGE:
            case DELETED_RESPONSE:
                return context.getString(R.string.wp_todo_evisit_submitted, eVisitNameString, reason);
            default:
                // A provider-initiated e-visit that is in progress is shown as not yet submitted
                // rather than as provider-initiated.
                if (eVisit.isProviderInitiated() && appt.getStatus() != Appointment.CheckInStatus.IN_PROGRESS) {
                    return context.getString(R.string.wp_todo_evisit_pinit, eVisitNameString, reason);
                }
                return context.getString(R.string.wp_todo_evisit_not_submitted, eVisitNameString, reason);
        }
    }

    public static String getWrappedItemTitle(ListEntry.BaseListItem item, Context context, PatientContext patientContext) {
        return getItemTitle(item.getItem(), context, patientContext);
    }

    public static void fillAdvisoryStatus(final HealthAdvisory advisory, final Context context, final StringBuilder statusToSet, final StringBuilder dateStringBuilder,
                                          final MutableInt colorToSet, final StringBuilder styleToSet) {
        // Output builders are cleared first so callers can reuse them. The style builder is
        // cleared only on the submitted path, and the colour is left unchanged on the submitted
        // path and the default path.
        statusToSet.setLength(0);
        dateStringBuilder.setLength(0);
        final String dueDateOverride = advisory.getDueDateOverride();
        final HealthAdvisory.HealthAdvisoryStatus status = advisory.getStatus();
        // A submitted update takes priority over every status. Only the last-submitted text is
        // shown, and no colour is set.
        if (advisory.getUpdateInfo() != null && advisory.getUpdateInfo().isUpdatePending()) {
            styleToSet.setLength(0);
            dateStringBuilder.append(DateUtil.getDateString(advisory.getUpdateInfo().getEnteredDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
            if (!StringUtils.isNullOrWhiteSpace(dateStringBuilder)) {
                statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_last_submitted, dateStringBuilder));
            } else {
                statusToSet.setLength(0);
            }
            return;
        }
        else if (!StringUtils.isNullOrWhiteSpace(dueDateOverride) && (status == HealthAdvisory.HealthAdvisoryStatus.OVERDUE || status == HealthAdvisory.HealthAdvisoryStatus.DUE)) {
            statusToSet.append(advisory.getDueDateOverride());
            // The literal "<blank>" override, compared case-insensitively, means showing no status
            // text while still applying the colour.
            if (statusToSet.toString().equalsIgnoreCase("<blank>")) {
                statusToSet.setLength(0);
            }

            if (status == HealthAdvisory.HealthAdvisoryStatus.OVERDUE) {
                colorToSet.value = R.color.wp_HealthAdvisory_Overdue;
            }
            else {
                colorToSet.value = R.color.wp_HealthAdvisory_Due;
            }
            return;
        }
        // Each status picks a colour and a date source: the due date, the postponed date, or the
        // last-done date. A blank date falls back to a date-less string.
        switch (status) {
            case DUE:
                colorToSet.value = R.color.wp_HealthAdvisory_Due;
                dateStringBuilder.append(DateUtil.getDateString(advisory.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                if (!StringUtils.isNullOrWhiteSpace(dateStringBuilder)) {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_due_since, dateStringBuilder));
                }
                break;
            case DUE_SOON:
                colorToSet.value = R.color.wp_HealthAdvisory_DueSoon;
                dateStringBuilder.append(DateUtil.getDateString(advisory.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                if (StringUtils.isNullOrWhiteSpace(dateStringBuilder)) {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_due_soon));
                }
                else {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_due_on, dateStringBuilder));
                }
                break;
            case OVERDUE:
                colorToSet.value = R.color.wp_HealthAdvisory_Overdue;
                dateStringBuilder.append(DateUtil.getDateString(advisory.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                if (StringUtils.isNullOrWhiteSpace(dateStringBuilder)) {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_overdue));
                }
                else {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_overdue_since, dateStringBuilder));
                }
                break;
            case POSTPONED:
                colorToSet.value = R.color.wp_HealthAdvisory_Postponed;
                dateStringBuilder.append(DateUtil.getDateString(advisory.getPostponedDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                if (StringUtils.isNullOrWhiteSpace(dateStringBuilder)) {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_postponed));
                }
                else {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_postponed_until, dateStringBuilder));
                }
                break;
            case NOT_DUE:
                colorToSet.value = R.color.wp_HealthAdvisory_NotDue;
                dateStringBuilder.append(DateUtil.getDateString(advisory.getDueDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                if (StringUtils.isNullOrWhiteSpace(dateStringBuilder)) {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_not_due));
                }
                else {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_not_due_until, dateStringBuilder));
                }
                break;
            case ADDRESSED:
                colorToSet.value = R.color.wp_HealthAdvisory_Addressed;
                dateStringBuilder.append(DateUtil.getDateString(advisory.getLastDoneDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                if (StringUtils.isNullOrWhiteSpace(dateStringBuilder)) {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_addressed));
                }
                else {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_addressed_on, dateStringBuilder));
                }
                break;
            case COMPLETED:
                colorToSet.value = R.color.wp_HealthAdvisory_Completed;
                dateStringBuilder.append(DateUtil.getDateString(advisory.getLastDoneDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
                if (StringUtils.isNullOrWhiteSpace(dateStringBuilder)) {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_completed));
                }
                else {
                    statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_completed_on, dateStringBuilder));
                }
                break;
            case AGED_OUT:
            case EXCLUDED:
                colorToSet.value = R.color.wp_HealthAdvisory_NeverDue;
                statusToSet.append(context.getString(R.string.wp_todo_healthAdvisory_not_due));
                break;
            // Unlisted statuses show the server's status text, if any, and leave the colour
            // untouched.
            default:
                if (!StringUtils.isNullOrWhiteSpace(advisory.getStatusText())) {
                    statusToSet.append(advisory.getStatusText());
                }
                break;
        }
    }

    public static String getAdvisoryLastDoneText(final HealthAdvisory advisory, final Context context) {
        final HealthAdvisory.HealthAdvisoryStatus status = advisory.getStatus();
        // Last-done text is omitted when there is no date, and for ADDRESSED and COMPLETED, whose
        // status line already shows that date.
        if (advisory.getLastDoneDate() == null ||
            status == HealthAdvisory.HealthAdvisoryStatus.ADDRESSED || status == HealthAdvisory.HealthAdvisoryStatus.COMPLETED) {
            return "";
        }
        else {
            return context.getString(R.string.wp_todo_healthAdvisory_last_done_on, DateUtil.getDateString(advisory.getLastDoneDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR));
        }
    }

    public static String getTimeZoneDisplayName(Appointment appt, Date date) {
        // Telemedicine times use the device zone. Other times use the appointment's zone, falling
        // back to the device zone when it is null.
        TimeZone tz = appt.isTelemedicine() ? TimeZone.getDefault() : appt.getInfoTimeZone();
        if(tz == null)
            tz = TimeZone.getDefault();
        // Daylight naming applies only if the zone observes DST and the given date falls within
        // it.
        boolean daylight  = tz.useDaylightTime() && tz.inDaylightTime(date);
        return tz.getDisplayName(daylight, TimeZone.SHORT, LocaleUtil.getFormatterLocale());
    }

    public static class MedicationUtils {
        /**
         * If available, first displays the legally binding name (or Patient-Friendly Name) of the medication.
         * Otherwise, returns the Short Name if available, or the Long Name if not.
         * If none of those are available, returns a default title.
         */
        public static String getMedicationDisplayName(Medication medication, Context context, PatientContext patientContext) {
            String medicationName = "";
            // The friendly name is used only when the organization has the feature. The fallback
            // order is friendly name at index 0, then short name, then long name, then a default
            // string, so the result is never blank.
            if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_FRIENDLY_NAME)) {
                medicationName = getFriendlyName(medication.getPatientFriendlyNames(), 0, context);
            }
            if (StringUtils.isNullOrWhiteSpace(medicationName)) {
                medicationName = medication.getShortName();
                if (StringUtils.isNullOrWhiteSpace(medicationName)) {
                    medicationName = medication.getName();
                }
            }
            if (StringUtils.isNullOrWhiteSpace(medicationName)) {
                medicationName = context.getString(R.string.wp_todo_meds_empty_names_default_title);
            }
            return medicationName;
        }
        /**
         * Returns True if the Friendly Name, Short Name, and Long Name are all whitespace or null. False otherwise
         */
        public static Boolean isMedicationNameEmpty(Medication medication, PatientContext patientContext){
            if (medication != null) {
                if (patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_FRIENDLY_NAME)) {
                    if (hasFriendlyName(medication.getPatientFriendlyNames(),0)){
                        return false;
                    }
                }
                    if (!StringUtils.isNullOrWhiteSpace(medication.getShortName())) {
                        return false;
                    }
                    if (!StringUtils.isNullOrWhiteSpace(medication.getName())) {
                        return false;
                    }
            }
            return true;

        }

        /**
         * Returns true if the patient friendly name corresponding with the given index are non-null
         * */
        public static Boolean hasFriendlyName(ArrayList<PatientFriendlyName> friendlyNames, int index){
            // Indexes beyond the list, or a null list, give false. A negative index would throw.
            if (friendlyNames != null && index < friendlyNames.size()) {
                PatientFriendlyName friendlyName = friendlyNames.get(index);
                //A common or generic name type always counts as having a name
                if (friendlyName.getCaptionType().equals("1") || friendlyName.getCaptionType().equals("2")) {
                    return true;
                }
                if (!StringUtils.isNullOrWhiteSpace(friendlyName.getText())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns string of the patient friendly name corresponding with the given index or null.
         * Friendly name is inserted in an appropriate message corresponding to its type
         * */
        public static String getFriendlyName(ArrayList<PatientFriendlyName> friendlyNames, int index, Context context){
            // Returns null when the index is out of range or the list is null. Callers treat blank
            // or null as absent.
            if (friendlyNames != null && index < friendlyNames.size()) {
                PatientFriendlyName friendlyName = friendlyNames.get(index);

                if( friendlyName.getCaptionType().equals("1") ){
                    return context.getString(R.string.wp_todo_meds_common_name, friendlyName.getText());
                } else if ( friendlyName.getCaptionType().equals("2") ){
                    return context.getString(R.string.wp_todo_meds_generic_name, friendlyName.getText());
                }
                else {
                    return friendlyName.getText();
                }


            }
            return null;
        }

        public static String getMedicationDescription(Medication medication, Context context, PatientContext patientContext) {
            //Return the description, the default empty name description, or ""
            String medicationDescription = "";
            //If there is a description, use that
            if (medication != null && !StringUtils.isNullOrWhiteSpace(medication.getInstructions())){
                medicationDescription = medication.getInstructions();
                // Anticoagulant descriptions are wrapped in extra order instructions.
                if (medication.isAnticoagOrder()) {
                    medicationDescription = context.getString(R.string.wp_todo_meds_anticoag_order_instructions, medicationDescription);
                }
            }
            //Otherwise, use the default empty name description if all the names are empty.
            else if (Boolean.TRUE == isMedicationNameEmpty(medication, patientContext) ){
                medicationDescription = context.getString(R.string.wp_todo_meds_empty_default_description);
            }
            return medicationDescription;
        }

        public static String getSecondaryFriendlyName(Medication medication, Context context, PatientContext patientContext) {
            String medicationSecondaryFriendlyName = "";
            if (medication != null && context != null && patientContext != null && patientContext.getOrganization() != null && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_FRIENDLY_NAME)) {
                //get friendly name with index 1 as common name/generic name follows friendly name on medication list.
                medicationSecondaryFriendlyName = getFriendlyName(medication.getPatientFriendlyNames(), 1, context);
            }
            return medicationSecondaryFriendlyName;
        }
    }

    public static class AppointmentUtils {
        public static boolean isScheduledAppointment(Appointment appointment) {
            // Scheduled means neither an e-visit nor an on-demand video visit.
            return !appointment.hasEVisit() && !appointment.isOnDemandVideoVisit();
        }

        public static boolean canViewPanelAppointments(PatientContext patientContext) {
            return patientContext != null && patientContext.getOrganization() != null &&
                    patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PANEL_APPOINTMENTS);
        }

        /**
         * Generates the appointment's appropriate time text view.
         * Returns a pair whose first argument is the time, and second argument is the time zone name if necessary.
         * @param context The Context that the view will be placed in.
         * @param appointment The appointment.
         * @return A pair, <time [, time zone name]>
         */
        public static Pair<String, String> getAppointmentTimeParts(Context context, Appointment appointment) {
            final String time, timeZoneName;
            if (appointment.isOnDemandVideoVisit()) {
                time = context.getString(R.string.wp_futureappointment_time_ondemand);
                timeZoneName = "";
            }
            else if (appointment.hasEVisit()) {
                EVisit eVisit = appointment.getEVisit();
                IPEOrganization org =  ContextProvider.get().getContext().getOrganization();
                String eVisitNameString;

                if( org != null){
                    eVisitNameString = org.getCustomString( context, IPEOrganization.OrganizationCustomString.EVISIT_NAME );
                } else{
                    eVisitNameString = context.getString(R.string.wp_futureappointment_evisit_name);
                }

                // Provider-initiated e-visits that are not in progress show no time text at all.
                if(!eVisit.isProviderInitiated() || appointment.getStatus() == Appointment.CheckInStatus.IN_PROGRESS){
                    time = context.getString(R.string.wp_futureappointment_time_evisit, eVisitNameString);
                    timeZoneName = "";
                }
                else {
                    time = "";
                    timeZoneName = "";
                }
            }
            else {
                Date date;
                // Some appointments display only the arrival time instead of the start time.
                if(appointment.shouldShowOnlyArrivalTime()){
                    date = appointment.getArrivalDate();
                } else{
                    date = appointment.getDate();
                }

                TimeZone timeZone = appointment.getInfoTimeZone();
                if (timeZone != null) {
                    TimeZone displayTimeZone = appointment.isTelemedicine() ? TimeZone.getDefault() : timeZone;
                    time = DateUtil.getDateString(date, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES, displayTimeZone);
                    // The zone name is added only when the appointment zone differs from the
                    // device zone. Telemedicine times, though displayed in the device zone, still
                    // get a device-zone label in that case.
                    timeZoneName = TimeZone.getDefault().equals(timeZone) ? "" : getTimeZoneDisplayName(appointment, date);
                }
                else {
                    time = DateUtil.getDateString(date, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES);
                    timeZoneName = "";
                }
            }

            return new Pair<>(time, timeZoneName);
        }

        /**
         * Gets the appropriate text which the appointment location should be set to.
         * @param appointment The appointment.
         * @return The appropriate text to which the appointment location should be set.
         */
        public static String getAppointmentLocation(PatientContext patientContext, Appointment appointment) {
            String locationText = null;
            // A null appointment yields null. Panel
            // appointments, those with components, show the department name.
            if (appointment == null) {
                return locationText;
            }
            if (appointment.getComponentCount() != 0) {
                return appointment.getDepartmentName();
            }
            // The primary provider's name takes priority. The plain provider is used only when
            // panel appointments are off, and otherwise the result may be null.
            if (appointment.getPrimaryProvider() != null && appointment.getPrimaryProvider().getName() != null) {
                locationText = appointment.getPrimaryProvider().getName();
            }
            else if (!canViewPanelAppointments(patientContext) && appointment.getProvider() != null) {
                locationText = appointment.getProvider().getName();
            }
            return locationText;
        }

        /**
         * Gets the text for the time text view.
         */
        public static CharSequence getAppointmentTimeText(Context context, Appointment appointment) {
            final Pair<String, String> timeParts = getAppointmentTimeParts(context, appointment);
            // An empty zone name returns only the time. Otherwise both parts are combined in a
            // single template.
            if (timeParts.second.length() == 0) {
                return timeParts.first;
            }
            else {
                return context.getString(R.string.wp_futureappointment_appointment_time_with_time_zone, timeParts.first, timeParts.second);
            }
        }
    }

    public static class DrawableTintUtils {
        public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
            LayerDrawable layerDrawable = null;
            // For a multi-layer drawable with the tinted layer id, only that layer is tinted and
            // put back. All other drawables are tinted whole.
            if (drawable instanceof LayerDrawable) {
                LayerDrawable candidateLayerDrawable = (LayerDrawable)drawable;
                if (candidateLayerDrawable.getNumberOfLayers() > 1) {
                    Drawable tintedLayerDrawable = candidateLayerDrawable.findDrawableByLayerId(R.id.wp_drawable_tintedlayer);
                    if (tintedLayerDrawable != null) {
                        layerDrawable = candidateLayerDrawable;
                        drawable = tintedLayerDrawable;
                    }
                }
            }

            drawable = DrawableCompat.wrap(drawable);
            // mutate() keeps the tint from leaking into other drawables that share the same
            // constant state.
            drawable.mutate();
            DrawableCompat.setTint(drawable, color);

            if (layerDrawable != null) {
                layerDrawable.setDrawableByLayerId(R.id.wp_drawable_tintedlayer, drawable);
                drawable = layerDrawable;
            }

            return drawable;
        }
    }

    public static class JoinUtils {
        /**
         * Joins the collection with the separator. A blank separator is replaced by a single space.
         */
        public static String joinWithSeparator(Collection<String> collection,
                                               String separator)
        {
            String outputString = "";
            // A null or empty collection gives "". Null elements are appended as "null".
            if ( collection == null || collection.isEmpty() )
            {
                return outputString;
            }
            // A blank separator becomes a single space, so items never run together.
            if ( StringUtils.isNullOrWhiteSpace( separator ) )
            {
                separator = " ";
            }
            StringBuilder stringBuilder = new StringBuilder();
            boolean firstItem = true;
            for ( String string : collection )
            {
                if ( firstItem )
                {
                    firstItem = false;
                }
                else
                {
                    stringBuilder.append( separator );
                }
                stringBuilder.append( string );
            }
            outputString = stringBuilder.toString();
            return outputString;
        }
    }



    /**
     * Gets whether or not the current User can view persistent questionnaires.
     * @return Should the persistent questionnaire functionality be revealed to the current User?
     */
    public static boolean canShowPersistentQuestionnaires(@NonNull final PatientContext patientContext) {

        // If we don't know enough about the User to evaluate this return false.
        if (patientContext == null) {
            return false;
        }

        final IPEOrganization org = patientContext.getOrganization();
        final IPEPatient patient = patientContext.getPatient();
        if(org == null || patient == null){
            return false;
        }

        // The feature must be enabled, the user must have both task security points, and the
        // patient must not be admitted.
        if (org.isFeatureAvailable(SupportedFeature.TO_DO_PERSISTENT_QUESTIONNAIRES) && canViewTasksFeature(patientContext)
                && canViewAssignedTasks(patientContext) && !patient.isAdmitted()) {
            return true;
        }
        return false;
    }

    /**
     * Gets whether or not the current User can view recurring tasks.
     * @return Should the recurring task functionality be revealed to the current User?
     */
    public static boolean canViewAssignedTasks(final PatientContext patientContext) {
        return checkSecurityPoint(patientContext, "ASSIGNEDTASKSACTON");
    }

    /**
     * Gets whether or not current user can personalize times for tasks.
     */
    public static boolean canPersonalizeTaskTimeForUser(@NonNull final PatientContext patientContext) {
        // Checks the security point on the user's own patient record rather than on the accessed
        // patient, which differs from checkSecurityPoint for proxies.
        if (patientContext != null && patientContext.getUser() != null) {
            IPEPerson person = patientContext.getUser().getPatient();
            if (person != null) {
                return person.hasSecurityPoint("ASSIGNEDTASKSPERSONALIZETIME");
            }
        }
        return false;
    }
    /**
     * Gets whether or not the current User can personalize the times of assigned tasks.
     * @return Should the task time personalization functionality be revealed to the current User?
     */
    public static boolean canPersonalizeAssignedTaskTime(final PatientContext patientContext){
        return checkSecurityPoint(patientContext, "ASSIGNEDTASKSPERSONALIZETIME");
    }

    /**
     * Gets whether or not the current User can make appointments.
     * @return Should the appointment making functionality be revealed to the current User?
     */
    public static boolean canMakeAppointments(PatientContext patientContext) {
        boolean hasPermission = false;

        hasPermission = checkSecurityPoint(patientContext, "MAKEAPPT");

        return hasPermission;
    }

    /**
     * Gets whether or not the current User can create tasks. This excludes situations where the
     * logged in User is proxy accessing another patient's account.
     * @return Should the patient task creation functionality be revealed to the current User?
     */
    public static boolean canCreateTaskAsPatient(final PatientContext patientContext) {
        // Excludes proxy access. The isPatientProxy call dereferences the context even when the
        // other checks already returned false for a null context.
        return ((canViewPatientCreatedTasks(patientContext) && canCreatePatientTasks(patientContext)) && !patientContext.isPatientProxy());
    }

    /**
     * Gets whether or not the current User can create tasks.
     * @return Should the patient task creation functionality be revealed to the current User?
     */
    public static boolean canCreatePatientTasks(final PatientContext patientContext) {
        if (patientContext != null) {
            final IPEOrganization organization = patientContext.getOrganization();
            // With the dedicated security-point feature on, the patient-created permission is
            // checked. Otherwise it falls back to the assigned-task permission. The
            // patient-created feature is required in both cases.
            return organization != null && (organization.isFeatureAvailable(SupportedFeature.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS) ?
                    checkSecurityPoint(patientContext, "PATIENTCREATEDTASKSACTON") : canViewAssignedTasks(patientContext)) && organization.isFeatureAvailable(SupportedFeature.PATIENT_CREATED_TASK);
        }
        return false;
    }

    /**
     * Gets whether or not the current person can mark a Health Maintenance task as complete.
     * @param patientContext
     * @return Should the button for marking the task as complete be displayed?
     */
    public static boolean canMarkHealthMaintenanceComplete(PatientContext patientContext) {
        return checkSecurityPoint(patientContext, "HMMARKASCOMPLETE");
    }

    /**
     * Gets whether or not the current person can schedule Health Reminders.
     * @param patientContext
     * @return Should the Schedule button for reminders be visible?
     */
    public static boolean canScheduleHealthReminders(PatientContext patientContext) {
        return checkSecurityPoint(patientContext, "HEALTHREMINDERSCHEDULE");
    }

    public static boolean canReviewAppointments(PatientContext patientContext) {
        return checkSecurityPoint(patientContext, "APPTREVIEW");
    }

    public static boolean canViewHealthReminders(PatientContext patientContext) {
        return checkSecurityPoint(patientContext, "HEALTHREMINDERS");
    }

    /**
     * Gets whether or not the current person can view patient created tasks.
     * @param patientContext
     * @return Should patient created tasks be shown to the user?
     */
    public static boolean canViewPatientCreatedTasks(PatientContext patientContext) {
        if (patientContext != null) {
            final IPEOrganization organization = patientContext.getOrganization();
            // Mirrors canCreatePatientTasks, using the view security point or the tasks-feature
            // check.
            return organization != null &&
                    (organization.isFeatureAvailable(SupportedFeature.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS) ?
                            checkSecurityPoint(patientContext, "PATIENTCREATEDTASKSVIEW") : canViewTasksFeature(patientContext)) &&
                    organization.isFeatureAvailable(SupportedFeature.PATIENT_CREATED_TASK);

        }
        return false;
    }

    public static boolean canViewAssignedTaskList(PatientContext patientContext) {
        return checkSecurityPoint(patientContext, "ASSIGNEDTASKS");
    }

    public static boolean canViewTasksFeature(final PatientContext patientContext) {
        return checkSecurityPoint(patientContext, "ASSIGNEDTASKS");
    }

    /**
     * Whether or not the MyChart 3 Custom task type notifications feature is enabled.
     * @return {@code true} if the feature is enabled, {@code false} otherwise.
     */
    public static boolean isMyc3TaskTypeNotificationsEnabled(PatientContext patientContext) {
        if (patientContext != null && patientContext.getOrganization() != null) {
            return patientContext.getOrganization().isFeatureAvailable(SupportedFeature.MYC3_TASK_TYPE_NOTIFICATIONS);
        }
        return false;
    }

    public static String getReminderGroupName(NotificationGroup reminderGroup, Context context) {
        if (reminderGroup == null) {
            return "";
        } else if (NotificationGroup.NotificationTimeSlot.MORNING.getId() == reminderGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_morning);
        } else if (NotificationGroup.NotificationTimeSlot.MIDDAY.getId() == reminderGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_midday);
        } else if (NotificationGroup.NotificationTimeSlot.AFTERNOON.getId() == reminderGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_afternoon);
        } else if (NotificationGroup.NotificationTimeSlot.EVENING.getId() == reminderGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_evening);
        } else if (NotificationGroup.NotificationTimeSlot.BEDTIME.getId() == reminderGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_bedtime);
        } else if (NotificationGroup.NotificationTimeSlot.AS_NEEDED.getId() == reminderGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_as_needed);
        } else if (NotificationGroup.NotificationTimeSlot.ANYTIME.getId() == reminderGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_byendofday);
        } else if (NotificationGroup.NotificationTimeSlot.OTHER.getId() == reminderGroup.getNumber()) {
            return context.getString(R.string.wp_todo_reminder_group_other);
        } else {
            return reminderGroup.getTitle();
        }
    }

    /**
     * Given a reminder/notification time and 2 time zones, converts the reminder
     * time from the before to the after time zone.
     * @param reminder The time of the reminder. Must have the same time zone as before, regardless of the reminderGroup.
     * @param reminderGroup The group that the reminder is in.
     * @param before The time zone that reminder is currently in.
     * @param after The time zone to convert the reminder time into.
     */
    public static Date convertReminderTime(Date reminder, NotificationGroup reminderGroup, TimeZoneInfo before, TimeZoneInfo after) {
        // A null reminder yields null, so callers must handle a missing result.
        if (reminder == null) {
            return null;
        }
        else if (reminderGroup != null && reminderGroup.getNumber() != 0) { // custom reminder time [not grouped]
            // Shifts the reminder instant by the difference between the "before" zone and the
            // device zone, then truncates to the start of that day, so the calendar day comes from
            // the "before" zone.
            Date beforeTime = DateUtil.getBeginningOfDay(new Date(reminder.getTime() + before.getCurrentOffset() - ToDoUtils.getDeviceTimeZone().getCurrentOffset()));
            Date reminderTime = reminderGroup.getPersonalizedTime() != null ? reminderGroup.getPersonalizedTime() : reminderGroup.getDefaultTime();
            // The ZZZZZ pattern with Locale.US keeps parsing the fixed reference instant
            // independent of the device locale.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
            Date jan1871 = null;
            try {
                // If parsing ever fails, the current time is used as the reference instant
                // instead, so the offset below still has an instant to be computed at.
                jan1871 = df.parse("1840-12-31T00:00:00+0000"); // this is arbitrary - necessary for getting the timezone offset
            } catch (ParseException ex) {
                jan1871 = new Date();
            }
            // Subtracts the device zone's offset at a fixed historical instant from the slot's
            // configured time. This gives a wall-clock value that does not depend on today's
            // daylight-saving state.
            reminderTime = new Date(reminderTime.getTime() - ToDoUtils.getDeviceTimeZoneAt(jan1871).getCurrentOffset()); // remove offset
            Date startOfDay = DateUtil.getBeginningOfDay(reminderTime);
            // Leaves the time of day in milliseconds, shifted from the "after" zone back to the
            // device zone. For example, 08:00 with after = -5h and device = -5h gives 8 ×
            // 3,600,000 = 28,800,000 ms.
            long remainder = reminderTime.getTime() - startOfDay.getTime() - after.getCurrentOffset() + ToDoUtils.getDeviceTimeZone().getCurrentOffset(); // add offset, get remainder ... then we readjust offset
            // Adds the time of day to the start of the converted day to produce the converted
            // reminder instant.
            return new Date(beforeTime.getTime() + remainder); // get beginning of day of converted reminder time and add remainder
        }
        else { // preset time slot
            // Plain offset shift. With before = +1h and after = -5h, a reminder moves 6 hours
            // later in absolute time.
            return new Date(reminder.getTime() + before.getCurrentOffset() - after.getCurrentOffset());
        }
    }

    public static List getVisibleTasks(final RecyclerView rv) {
        // Returns null rather than an empty list when the adapter is not a TaskListAdapter, so
        // callers must check for null.
        if (!(rv.getAdapter() instanceof TaskListAdapter)) {
            return null;
        }
        List list = new ArrayList();
        TaskListAdapter adapter = (TaskListAdapter)rv.getAdapter();
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            // Returns null for positions whose views are not laid out. Only items with bound,
            // fully visible views are collected.
            RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(i);
            if (vh != null && ToDoUtils.isViewFullyVisible(vh.itemView, rv)) {
                Object o = adapter.getItem(i);
                if (o instanceof TaskInstance) {
                    TaskInstance ti = (TaskInstance)o;
                    list.add(ti);
                }
                else if (o instanceof FutureTask) {
                    // This casts a FutureTask to TaskGroup. It therefore relies on FutureTask
                    // items being TaskGroup instances, and a ClassCastException is thrown
                    // otherwise.
                    TaskGroup taskGroup = (TaskGroup)o;
                    list.addAll(taskGroup.getInstances());
                }
            }
        }
        return list;
    }

    /**
     * Whether or not the view is fully visible in its parent's view area. If either parent/child heights are 0, it is assumed to be not visible.
     */
    private static boolean isViewFullyVisible(View view, View parent) {
        Rect rect = new Rect();
        parent.getDrawingRect(rect);
        // Hidden or zero-height views count as not visible, which avoids treating unlaid-out rows
        // as on screen.
        if (view.getVisibility() == View.VISIBLE &&
            view.getHeight() != 0 &&
            parent.getHeight() != 0) {

            // getY includes translation and is relative to the parent, so this compares against
            // the parent's drawing rect, which includes scroll.
            float startY = view.getY();
            float endY = startY + view.getHeight();
            return rect.top <= startY && rect.bottom >= endY;
        }
        return false;
    }

    /**
     * @return The current device's default time zone in a TimeZoneInfo.
     */
    public static TimeZoneInfo getDeviceTimeZone() {
        return new TimeZoneInfo(TimeZone.getDefault().getID());
    }

    /**
     * @return The current device's default time zone at a specified date in a TimeZoneInfo.
     */
    public static TimeZoneInfo getDeviceTimeZoneAt(Date date) {
        return new TimeZoneInfo(TimeZone.getDefault().getID(), date);
    }

    /**
     * Converts a number of seconds after midnight into a java.util.Date on the current day.
     * This date may be displayed using SimpleDateFormat "hh:mm a".
     *
     * @return The java.util.Date for this time.
     */
    public static Date getTimeFromSeconds(int seconds) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are split into hour and minute, and leftover seconds are dropped. For example,
        // 30,660 gives 8:31. Calendar seconds and milliseconds keep their current values.
        int hour = seconds / 3600;
        int minute = (seconds % 3600) / 60;
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    public static void writeDate(Parcel parcel, Date date) {
        if (date != null) {
            parcel.writeLong(date.getTime());
        }
        else {
            // -1 marks a null date. readDate maps -1 back to null, so a date at exactly epoch
            // minus 1 ms would not round-trip.
            parcel.writeLong(-1L);
        }
    }

    public static Date readDate(Parcel parcel) {
        long time = parcel.readLong();
        if (time != -1L) {
            return new Date(time);
        }
        else {
            return null;
        }
    }

    public static String getRecurrenceText(Context context, PatientCreatedTask task) {
        // Active tasks report "no recurrence". A null frequency yields null.
        if (task.isStatusActive()) {
            return context.getResources().getString(R.string.wp_todo_patientcreatedtask_create_no_recurrence);
        }
        if (task.getFrequencyInfo() == null) {
            return null;
        }
        // Intervals that divide evenly into weeks are shown in weeks. For example, 14 days shows
        // as 2 weeks and 10 days as 10 days.
        if (task.getFrequencyInfo().getCycleLength() % 7 == 0) {
            String quantityString = context.getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_selection_weeks, task.getFrequencyInfo().getCycleLength() / 7, task.getFrequencyInfo().getCycleLength() / 7);
            return quantityString;
        }
        String quantityString = context.getResources().getQuantityString(R.plurals.wp_todo_patientcreatedtask_create_recurrence_selection_days, task.getFrequencyInfo().getCycleLength(), task.getFrequencyInfo().getCycleLength());
        return quantityString;
    }

    public static String getToDoTitle(final Context context){
        String customToDoTitle = "";
        if (context != null && ContextProvider.get().getContext() != null && ContextProvider.get().getContext().getOrganization() != null) {
            customToDoTitle = ContextProvider.get().getContext().getOrganization()
                    .getCustomString(context, IPEOrganization.OrganizationCustomString.TODO);
        }
        // Falls back to the default title when there is no custom one. A null context returns "".
        if (context != null && (StringUtils.isNullOrWhiteSpace(customToDoTitle))) {
            customToDoTitle = context.getResources().getString(R.string.wp_todo_title);
        }
        return customToDoTitle;
    }
}
