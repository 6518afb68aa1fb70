/*
 * Lists the kinds of action an appointment entry can trigger, from opening its details to a
 * blocked action.
 */
package edu.alrizo.alrizo.ui.home.appointments.models;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum AppointmentAction {
    APPOINTMENT_DETAILS,
    VIEW_APPOINTMENTS,
    NAV_TO_LOCATION,
    E_VISIT,
    VIDEO_VISIT,
    PRE_CHECK_IN,
    IM_HERE,
    BLOCKED_ACTION;

    /**
     * Built once from values(), so getEntries returns the same list each time, in declaration
     * order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<AppointmentAction> getEntries() {
        return $ENTRIES;
    }
}
