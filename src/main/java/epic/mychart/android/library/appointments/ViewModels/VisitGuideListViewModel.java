/*
 * Shows a single visit guide entry in the appointments list when any upcoming appointment or visit
 * qualifies, and no entry otherwise. The section is enabled only when the visit guide feature is
 * available and the active person has its security point, and canRefresh reports false. A tap on
 * the entry is forwarded to a VisitGuideListListener registered through onEvent.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.general.ProxyUser;

import java.util.ArrayList;
import java.util.List;

public class VisitGuideListViewModel extends AppointmentSectionViewModel.MultiListViewModel
        implements VisitGuideItemViewModel.VisitGuideItemListener {
    public interface VisitGuideListListener {
        void onVisitGuideRequested();
    }

    /**
     * Null until onEvent receives a VisitGuideListListener; taps are dropped while it is null.
     */
    private VisitGuideListListener listener;

    @Override
    public void onEvent(ListItemMarker listener) {
        if (listener instanceof VisitGuideListListener) {
            this.listener = (VisitGuideListListener)listener;
        }
    }

    @Override
    public boolean isEnabled() {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.VISIT_GUIDE)
                && MyChartPerson.hasSecurityPoint("PATIENTVISITGUIDE", ProxyUser.getActivePerson());
    }

    @Override
    public boolean canRefresh() {
        return false;
    }

    /**
     * Both appointment lists are merged and checked together, so the result does not depend on
     * which list an appointment came from.
     */
    @Override
    public void loadLists(List visits,
                                     List upcomingAppointments,
                                     List upcomingFailedWpOrganizationsGuid,
                                     List visitsFailedWpOrganizationsGuid,
                                     List specialityServiceFailedOrgGuids) {
        List<Appointment> appointments = new ArrayList<>();
        appointments.addAll(upcomingAppointments);
        appointments.addAll(visits);
        if (!hasVisitGuideAppointments(appointments)) {
            items.removeAll();
        } else {
            List newItems = new ArrayList<>();
            newItems.add(new VisitGuideItemViewModel(this));
            items.setList(newItems);
        }
    }

    /**
     * An appointment qualifies when hasPvg is true, isExternal is false and isUpcomingEd is false.
     * The first match returns true, and an empty list gives false.
     */
    private boolean hasVisitGuideAppointments(List appointments) {
        for (Appointment appointment : (List<Appointment>)appointments) {
            if (appointment.hasPvg() && !appointment.isExternal() && !appointment.isUpcomingEd())
                return true;
        }

        return false;
    }

    @Override
    public void onVisitGuideClicked() {
        if (listener == null) {
            return;
        }
        listener.onVisitGuideRequested();
    }
}
