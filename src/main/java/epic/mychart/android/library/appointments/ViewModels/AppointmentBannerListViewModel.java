/*
 * Supplies the content of the just-scheduled banner section, which shows no section header.
 * refreshBanner either replaces the section's items with a single JustScheduledBannerViewModel for
 * the given appointment or empties them, so each call fully replaces the earlier state.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewModel class for the Just Scheduled banner
 */

public class AppointmentBannerListViewModel extends AppointmentSectionViewModel {

    public AppointmentBannerListViewModel() { }

    @Override
    public boolean hasHeader() {
        return false;
    }

    public void refreshBanner (Appointment appt){
        if(appt.getJustScheduledDetails() != null && appt.getJustScheduledDetails().getJustScheduled()) {
            List banners = new ArrayList<>();
            JustScheduledBannerViewModel justScheduledBanner = new JustScheduledBannerViewModel(appt);
            banners.add(justScheduledBanner);
            items.setList(banners);
        } else {
            items.removeAll();
        }
    }
}
