package epic.mychart.android.library.appointments.ViewModels;

/**
 * Holds no members.
 */
public final class AppointmentViewModelUtil {
}
