/*
 * Declares a final class with no fields, constructors or methods.
 */
package epic.mychart.android.library.appointments.ViewModels;

public final class AppointmentViewModelHelper {

}
