package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Interface for the ToDo component API
 */
public interface IToDoComponentAPI extends IComponentAPI {

    /**
     *  Namespace for Broadcasting Intents in the ToDo component
     */
    public static final String BROADCAST_NAMESPACE = "com.brivitra.patientengagement.todo.broadcast.";
    /**
     * Enum that describes the different locations that a user can come from before accessing the Change Details flow.
     */
    enum ToDoSourceActivity {
        /**
         * OTHER is the fallback that getEnum returns for unrecognised values. The numbers are
         * spaced by 10, leaving room to insert new sources without renumbering existing ones.
         */
        OTHER(0), // Default
        CARE_PLAN(10),
        BEDSIDE_MENU(20);

        /**
         * This is the number sent out through toString, for example "20" for BEDSIDE_MENU, so
         * changing a value changes what receivers see.
         */
        private final int _value;

        /**
         * Enum constructors are implicitly private; the modifier only makes that explicit.
         */
        private ToDoSourceActivity(int value) {
            _value = value;
        }

        /**
         * This is an instance method, so it has to be called on an existing constant, as in
         * OTHER.getEnum(10), which gives CARE_PLAN; the receiver has no effect on the result.
         */
        public ToDoSourceActivity getEnum(int value) {
            for (ToDoSourceActivity sourceActivity : values()) {
                // Compares against the private field directly because the enum exposes no getter
                // for it.
                if (value == sourceActivity._value) {
                    return sourceActivity;
                }
            }

            // Unknown numbers fall back to OTHER, which marks the source as the default, instead
            // of failing.
            return OTHER;
        }

        /**
         * Returns a string representation of the current source activity value.
         *
         * @return A string representation of the current source activity value.
         */
        @Override
        @NonNull
        public String toString() {
            // Yields the numeric code rather than the constant name, so CARE_PLAN prints as "10";
            // string concatenation and logging will therefore show numbers, not names.
            return String.valueOf(this._value);
        }
    }

    /**
     * Gets the ToDo Progress Fragment.
     *
     * @param patientContext The PatientContext for which to get the ToDo Progress Fragment.
     * @param context The Android context.
     * @return The ToDo Progress Fragment.
     */
    Fragment getToDoProgressFragment(PatientContext patientContext, Context context);

    /**
     * Gets the ToDo Overdue Fragment.
     *
     * @param patientContext The PatientContext for which to get the ToDo Overdue Fragment.
     * @param context The Android context.
     * @return The ToDo Overdue Fragment.
     */
    Fragment getToDoOverdueFragment(PatientContext patientContext, Context context);

    /**
     * Gets the ToDo Manage Reminders Fragment.
     *
     * @param patientContext The PatientContext for which to get the ToDo Manage Reminders Fragment.
     * @param context The Android context.
     * @return The ToDo Manage Reminders Fragment.
     */
    Fragment getToDoManageRemindersFragment(PatientContext patientContext, Context context);

    /**
     * Gets the ToDo Changes Fragment.
     *
     * @param patientContext The PatientContext for which to get the ToDo Changes Fragment.
     * @param context The Android context.
     * @return The ToDo Changes Fragment.
     */
    Fragment getToDoChangesFragment(PatientContext patientContext, Context context);

    /**
     * Gets the ToDo Fragment.
     *
     * @param patientContext The PatientContext for which to get the ToDo Fragment.
     * @param context The Android context.
     * @param todoId The ID of the To Do.
     * @param csn The csn of the appointment for this To Do.
     * @param isNavigation Whether or not is navigated from tasks component homepage.
     * @param shouldUpdateFilters Whether or not to update the filters.
     * @param sourceActivity The source activity associated with this To Do.
     * @return The ToDo Fragment.
     */
    Fragment getToDoFragment(PatientContext patientContext, Context context, String todoId, String csn, boolean isNavigation, boolean shouldUpdateFilters, ToDoSourceActivity sourceActivity);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the ToDoProgress (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param patientContext The PatientContext to check for ToDoProgress access.
     *
     * @return The ComponentAccessResult indicating whether or not the user has access to the ToDoProgress.
     */
    ComponentAccessResult hasAccessForToDoProgress(@Nullable PatientContext patientContext);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the ToDoManageReminders (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param patientContext The PatientContext to check for ToDoManageReminders access.
     *
     * @return The ComponentAccessResult indicating whether or not the user has access to the ToDoManageReminders.
     */
    ComponentAccessResult hasAccessForToDoManageReminders(@Nullable PatientContext patientContext);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the ToDoChanges (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param patientContext The PatientContext to check for ToDoChanges access.
     *
     * @return The ComponentAccessResult indicating whether or not the user has access to the ToDoChanges.
     */
    ComponentAccessResult hasAccessForToDoChangesDetail(@Nullable PatientContext patientContext);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the ToDo (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param patientContext The PatientContext to check for ToDo access.
     *
     * @return The ComponentAccessResult indicating whether or not the user has access to the ToDo.
     */
    ComponentAccessResult hasAccessForToDo(@Nullable PatientContext patientContext);

    /**
     * Gets an IComponentAPI.ComponentAccessResult enum that identifies whether or not the user has access to the ToDoLinkTask (IComponentAPI.ComponentAccessResult.ALLOW_ACCESS) and if not, why (all other IComponentAPI.ComponentAccessResult values).
     *
     * @param patientContext The PatientContext to check for ToDoLinkTask access.
     *
     * @return The ComponentAccessResult indicating whether or not the user has access to the ToDoLinkTask.
     */
    ComponentAccessResult hasAccessForToDoLinkTask(@Nullable PatientContext patientContext);

    /**
     * Update the To Do status.
     *
     * @param context              The Android context.
     * @param todoId               The To Do ID.
     * @param csn                  The appointment CSN associated with this To Do.
     * @param newStatusId          New status ID for this To Do.
     * @param statusDetailsQstnId  The status details question ID for this To Do.
     */
    void updateTaskStatus(PatientContext patientContext, Context context, String todoId, String csn, int newStatusId, int statusDetailsQstnId);

    /**
     * Marks a To Do change as viewed.
     *
     * @param context The Android context.
     * @param todoId  The To Do ID.
     * @param changeInstant  The change instant for this To Do.
     * @param shouldScheduleOnSuccess  Whether or not to schedule this To Do on success.
     */
    void markChangeAsViewed(@NonNull PatientContext patientContext, @NonNull Context context, String todoId, String changeInstant, boolean shouldScheduleOnSuccess);

    /**
     * Gets the ToDo Changes Detail fragments arguments
     *
     * @param patientContext The PatientContext associated with this To Do.
     * @param context The Android context.
     * @param todoId The To Do ID.
     * @param changeInstant The change instant for this To Do.
     * @param shouldScheduleOnSuccess Whether or not to schedule this To Do on success.
     * @return The ToDo Changes Detail Fragment Arguments.
     */
    Bundle getFragmentArgumentsForChangeDetails(@NonNull PatientContext patientContext, @NonNull Context context, String todoId, String changeInstant, boolean shouldScheduleOnSuccess);

    /**
     * Gets the link task detail webview fragment.
     *
     * @param patientContext The PatientContext associated with this To Do.
     * @param context The Android context.
     * @param todoId The To Do ID associated with the link task.
     * @param linkTaskId The link task ID.
     * @param questionId The question ID associated with the given link task.
     * @return The MyChartWebViewFragment for the given link task detail.
     */
    MyChartWebViewFragment getLinkTaskDetailWebViewFragment(@NonNull PatientContext patientContext, @NonNull Context context, String todoId, String linkTaskId, int questionId);

    /**
     * Gets the ToDo Changes Detail Webview Fragment.
     *
     * @param patientContext The PatientContext associated with this To Do.
     * @param context The Android context.
     * @param todoId The To Do ID.
     * @param taskTranId The Task Transaction ID.
     * @return The MyChartWebViewFragment for the given To Do.
     */
    MyChartWebViewFragment getToDoChangeDetailsWebViewFragment(@NonNull PatientContext patientContext, @NonNull Context context, String todoId, String taskTranId);
}
