package com.brivitra.patientengagement.todo.reminders;

import com.brivitra.patientengagement.todo.models.TimeZoneInfo;

/**
 * A reminder settings screen that opens the time zone selection; the selection screen reports
 * back to it through its target fragment.
 */
public interface ReminderSettingsHostFragment {

    /**
     * Called just before the selection screen is popped.
     */
    void onTimeZoneSelectionClosing();

    /**
     * Called after the selection screen is popped, only when a different time zone was chosen.
     */
    void onTimeZoneSelected(TimeZoneInfo timeZone);

    /**
     * Called every time the selection screen stops.
     */
    void onTimeZoneSelectionStopped();
}
