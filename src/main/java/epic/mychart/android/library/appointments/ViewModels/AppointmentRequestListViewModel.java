/*
 * Manages the appointment-requests section of the list: a fixed section header and an item list
 * holding a loading placeholder, request view models or nothing. setAppointmentRequests rebuilds
 * the items and puts one summary item before the individual requests when there are extra
 * requests. Each item reports back through this class, which forwards selections and dismissals to
 * a Listener received through onEvent. The section counts as enabled only when the proxy user has
 * the appointment-requests feature.
 */
package epic.mychart.android.library.appointments.ViewModels;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: ViewModel for a list of appointment requests.
 */
public class AppointmentRequestListViewModel extends AppointmentSectionViewModel implements AppointmentRequestViewModel.Listener {

    /**
     * Interface for listening to AppointmentRequestListViewModel events.
     */
    public interface Listener extends ListItemMarker {
        void onRequestSelected(@NonNull AppointmentRequest request);
        void onDismissed();
    }

    /**
     * Holds a copy of the last requests passed to setAppointmentRequests; clearItems and reset
     * empty it.
     */
    private final List requestList = new ArrayList<AppointmentRequest>();
    private final int sectionHeaderResource = R.string.wp_appointments_list_appointment_requests_section_header;
    private Listener listener;

    public AppointmentRequestListViewModel() {
        header.setValue(new SectionHeaderViewModel(
                new DisplayText.FormattedText(sectionHeaderResource))
        );
    }

    @Override
    public void onEvent(ListItemMarker listenerParam) {
        // Markers that are not a Listener are ignored, which keeps any earlier listener.
        if (listenerParam instanceof Listener) {
            listener = (Listener) listenerParam;
        }
    }

    /**
     * Sets the list of appointment requests to display.
     * @param appointmentRequests List of AppointmentRequest objects
     * @param extraRequestCount Count of additional appointment requests, shown as one summary item when positive
     */
    public void setAppointmentRequests(@NonNull List<AppointmentRequest> appointmentRequests, int extraRequestCount) {
        this.requestList.clear();
        this.requestList.addAll(appointmentRequests);

        List<AppointmentRequestViewModel> viewModelList = new ArrayList<>();
        // The summary item goes first. For example, two requests with extraRequestCount 3 give
        // three items: a summary built from 3, then one item per request. A count of 0 or less
        // adds no summary.
        if (extraRequestCount > 0) {
            AppointmentRequestViewModel viewModel = new AppointmentRequestViewModel(extraRequestCount, this);
            viewModelList.add(viewModel);
        }
        for (AppointmentRequest request : appointmentRequests) {
            AppointmentRequestViewModel viewModel = new AppointmentRequestViewModel(request, this);
            viewModelList.add(viewModel);
        }

        items.setList(viewModelList);
    }

    /**
     * Shows a loading visit cell
     */
    @Override
    public void clearItems() {

        // Replaces the items with a single VisitViewModelMarker, held in an anonymous ArrayList
        // subclass.
        items.setList(new ArrayList<AppointmentBannerListener>() {{ add(new VisitViewModelMarker()); }});

        this.requestList.clear();
    }

    /**
     * Hides all appointment requests
     */
    @Override
    public void reset() {
        // Unlike clearItems, this leaves no placeholder in the list.
        items.removeAll();
        this.requestList.clear();
    }

    @Override
    public boolean isEnabled() {
        return ProxyUser.isFeatureAvailable(EpicServicesAvailable2022.APPOINTMENT_REQUESTS);
    }

    @Override
    public void onRequestSelected(@NonNull AppointmentRequest request) {
        // With no listener set, selections and dismissals are dropped.
        if (this.listener == null)
            return;

        this.listener.onRequestSelected(request);
    }

    @Override
    public void onDismissed() {
        if (this.listener == null)
            return;

        this.listener.onDismissed();
    }
}
