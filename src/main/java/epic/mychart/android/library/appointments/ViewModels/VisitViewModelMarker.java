/*
 * Empty class whose only content is its declaration that it implements AppointmentBannerListener.
 */
package epic.mychart.android.library.appointments.ViewModels;

public class VisitViewModelMarker implements AppointmentBannerListener {
}
