/*
 * Expands an appointment that has component appointments into a list of VisitViewModel rows, one
 * per component, published through visits. Each row reports back to this object. It forwards map,
 * call and arrival-pair events to a VisitListListener given through setTarget, and turns a row's
 * selection into onAddToCalendar.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.appointments.Models.Appointment;

import java.util.ArrayList;
import java.util.List;

public class VisitListViewModel implements AppointmentCellViewModel, VisitViewModel.VisitListener {
    public interface VisitListListener {
        void onOpenMap(String address, LatLng loc);
        void onCall(String phoneNumber);
        void onSelectPair(String arrivalReason, String arrivalTime);
        void onAddToCalendar(Appointment appt);
    }

    private VisitListListener listener;

    /**
     * Starts as an empty list, not null, and keeps its last value when an event is not
     * multi-visit.
     */
    public final PEChangeObservable<List<VisitViewModel>> visits = new PEChangeObservable<>(new ArrayList<>());

    @Override
    public void setTarget(Object listener) {
        if (listener instanceof VisitListListener) {
            this.listener = (VisitListListener) listener;
        }
    }

    @Override
    public void onOpenMap(String address, LatLng loc) {
        if (listener != null) {
            listener.onOpenMap(address, loc);
        }
    }

    @Override
    public void onCall(String phoneNumber) {
        if (listener != null) {
            listener.onCall(phoneNumber);
        }
    }

    @Override
    public void onSelectPair(String arrivalReason, String arrivalTime) {
        if (listener != null) {
            listener.onSelectPair(arrivalReason, arrivalTime);
        }
    }

    /**
     * A selected visit row becomes an add-to-calendar request on the outer listener.
     */
    @Override
    public void onAppointmentSelected(Appointment appointment) {
        if (listener != null) {
            listener.onAddToCalendar(appointment);
        }
    }

    @Override
    public void update(AppointmentHolder event) {
        if (!isMultiVisit(event)) {
            return;
        }

        Appointment appointment = event.appointment;

        // Index i is passed so each row can label itself; for example, the third component gets
        // index 2 and is announced as part 3.
        List vmList = new ArrayList<>();
        List<Appointment> children = appointment.getComponentAppointments();
        for (int i = 0; i < children.size(); i++) {
            Appointment child = children.get(i);
            VisitViewModel visitViewModel = new VisitViewModel(child, i);
            // Rows send their events here, so a list listener set later through setTarget still
            // receives them.
            visitViewModel.setListener(this);
            vmList.add(visitViewModel);
        }

        visits.setValue(vmList);
    }

    public static boolean isMultiVisit(AppointmentHolder holder) {
        return holder.appointment.hasComponentAppointments();
    }
}
