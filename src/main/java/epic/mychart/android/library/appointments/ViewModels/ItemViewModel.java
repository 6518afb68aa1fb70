package epic.mychart.android.library.appointments.ViewModels;

/**
 * Handles registering a target and updating data from an {@link AppointmentFlagsViewModel}.
 */

public interface ItemViewModel {

    /**
     * This refreshes the item's data from the given flags view model.
     */
    void update(AppointmentFlagsViewModel feature);

    void setTarget(Object target);

}
