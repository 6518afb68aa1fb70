package epic.mychart.android.library.appointments.Models;

/**
 * Represents the scheduling capabilities of an organization.
 */
public enum SchedulingType {
    /**
     * Scheduling is not possible.
     */
    UNALLOWED,

    /**
     * Scheduling is possible using native appointment request tools.
     */
    NATIVE,

    /**
     * Scheduling is possible by visiting an external web page.
     */
    WEB,
}
