package epic.mychart.android.library.appointments.ViewModels;

/**
 * Marker type for listeners handed to the appointment section view models.
 */
public interface ListItemMarker { }
