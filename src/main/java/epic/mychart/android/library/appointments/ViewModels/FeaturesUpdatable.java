package epic.mychart.android.library.appointments.ViewModels;

/**
 * Handles updating an item's data from an {@link AppointmentFeaturesItem}.
 */

public interface FeaturesUpdatable {

    /**
     * WhileYouWaitManager builds implementations through a no-argument constructor and calls
     * setListener before the first update.
     */
    void update(AppointmentFeaturesItem feature);

    void setListener(Object listener);

}
