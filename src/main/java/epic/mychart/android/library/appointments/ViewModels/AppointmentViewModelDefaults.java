/*
 * Declares an empty final class with no members or behavior.
 */
package epic.mychart.android.library.appointments.ViewModels;

public final class AppointmentViewModelDefaults {
}
