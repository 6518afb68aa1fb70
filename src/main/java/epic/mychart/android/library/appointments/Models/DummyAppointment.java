/*
 * Subclass of Appointment that adds only an enum of four kinds.
 */
package epic.mychart.android.library.appointments.Models;

public class DummyAppointment extends Appointment {
    public enum DummyType {
        LoadMore,
        Empty,
        Loading,
        PLACEHOLD
    }
}
