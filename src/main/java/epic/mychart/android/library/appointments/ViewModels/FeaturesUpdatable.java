package epic.mychart.android.library.appointments.ViewModels;

/**
 * Handles updating an item's data from an {@link AppointmentFeaturesItem}.
 */

public interface FeaturesUpdatable {

    /**
     * WhileYouWaitManager builds implementations through a no-argument constructor and calls
     * setTarget before the first loadFeatures.
     */
    void loadFeatures(AppointmentFeaturesItem feature);

    void setTarget(Object listener);

}
