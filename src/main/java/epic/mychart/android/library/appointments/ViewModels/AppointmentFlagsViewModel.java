/*
 * Holds an appointment, through the base view model, together with two display flags, showBanner
 * and showFooter. The flags are fixed at construction, since the class offers getters but no
 * setters.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

public class AppointmentFlagsViewModel extends AppointmentBaseViewModel {
    private boolean showBanner;
    private boolean showFooter;

    public AppointmentFlagsViewModel(Appointment appt, boolean showBanner, boolean showFooter) {
        super(appt);
        this.showBanner = showBanner;
        this.showFooter = showFooter;
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    public boolean getShowBanner() {
        return showBanner;
    }
}
