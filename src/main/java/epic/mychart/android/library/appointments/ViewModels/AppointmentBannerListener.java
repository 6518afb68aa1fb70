package epic.mychart.android.library.appointments.ViewModels;

/**
 * Declares no methods; implementing it adds no obligations.
 */
public interface AppointmentBannerListener {
}
