/*
 * Appointment subclass that stands for a placeholder row rather than a real visit, tagged with the
 * PlaceholderState given at construction.
 */
package epic.mychart.android.library.appointments;

public class DummyAppointment extends Appointment {
    public enum PlaceholderState {
        LoadMore,
        Empty,
        Loading,
        PLACEHOLD
    }
    private PlaceholderState state;

    public DummyAppointment(PlaceholderState state) {
        this.state = state;
    }

    public PlaceholderState getState() {
        return state;
    }
}
