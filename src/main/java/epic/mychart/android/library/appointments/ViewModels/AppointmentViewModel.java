/*
 * Fills one appointment card for an upcoming admission from an AppointmentHolder event and exposes
 * each piece as an observable that views bind to. update first applies the hasValidLocation gate.
 * It then sets the location name, address, department text and three buttons, and stores the
 * appointment and the primary department's LatLng for later. openDirections, addToCalendar and
 * callPhone read that stored state and forward to the AppointmentListener given through setTarget.
 * They do nothing when the data or listener they need is missing.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentLocation;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

/**
 * Card for upcoming admissions; fields are filled in update and stay null until a
 * qualifying event arrives.
 */
public class AppointmentViewModel implements AppointmentCellViewModel {
    /**
     * Callbacks the hosting screen implements; each one is called only when a listener has been
     * set.
     */
    public interface AppointmentListener {
        void onOpenMap(String location, LatLng loc);
        void onAddToCalendar(Appointment appt);

        void onCall(String phoneNumber);
    }

    private AppointmentListener listener;

    public final PEChangeObservable<DisplayText> locationName = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> dateDisplay = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> address = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> detailText = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> phoneNumber = new PEChangeObservable<>(null);
    public final PEChangeObservable<IconTextButtonViewModel> directionsButton = new PEChangeObservable<>(null);
    public final PEChangeObservable<IconTextButtonViewModel> calendarButton = new PEChangeObservable<>(null);
    public final PEChangeObservable<IconTextButtonViewModel> callButton = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> directionsLabel = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> callLabel = new PEChangeObservable<>(null);

    /**
     * Set only by an update that passes the gate; addToCalendar needs it non-null.
     */
    private Appointment appointment;

    /**
     * Primary department coordinates from the last accepted update. Null when there is no
     * department or it has no LatLng, and then openDirections does nothing.
     */
    private LatLng location;

    /**
     * Objects that do not implement AppointmentListener are ignored, and any previous listener
     * stays in place.
     */
    @Override
    public void setTarget(Object listener) {
        if (listener instanceof  AppointmentListener) {
            this.listener = (AppointmentListener) listener;
        }
    }

    /**
     * Opens the map only when the shown address resolves to non-blank text and both the
     * coordinates and a listener exist. Any missing piece makes this a silent no-op.
     */
    public void openDirections(Context context) {
        DisplayText displayAddress = address.getValue();

        if (displayAddress == null) {
            return;
        }

        String addressString = displayAddress.resolveString(context);

        if (StringUtils.isNullOrWhiteSpace(addressString)) {
            return;
        }

        if (location != null && listener != null) {
            listener.onOpenMap(addressString, location);
        }
    }

    @Override
    public void update(AppointmentHolder event) {
        Appointment appt = event.appointment;
        // This local location is the appointment's AppointmentLocation and shadows the LatLng
        // field of the same name.
        AppointmentLocation location = appt.getLocation();

        // Rejects events that are not upcoming admissions or have no location, leaving every
        // observable with its earlier value.
        if (!hasValidLocation(event)) {
            return;
        }
        if (location == null) {
            return;
        }

        // Stored only after the gate, so addToCalendar never sees an appointment from a rejected
        // event.
        appointment = appt;

        String locationNameString = location.getLocationName();

        // When the location has no usable name, the organization name is shown instead; if that is
        // missing too, the LiteralText wraps null.
        if (StringUtils.isNullOrWhiteSpace(locationNameString)) {
            //Default to org name
            OrganizationInfo info = appt.getOrganizationInfo();
            locationNameString = (info == null) ? null : info.getOrganizationName();
        }

        DisplayText locationNameText = new DisplayText.LiteralText(locationNameString);
        locationName.setValue(locationNameText);

        // The admission location text feeds the address observable and also decides below whether
        // the directions button appears.
        String admissionLocation = AppointmentDisplayManager.getAdmissionLocation(appointment);
        DisplayText addressText = new DisplayText.LiteralText(admissionLocation);
        address.setValue(addressText);

        DisplayText dateText = new DisplayText.LiteralText(AppointmentDisplayManager.getDepartmentAddress(appointment));
        dateDisplay.setValue(dateText);

        DisplayText detailDisp = new DisplayText.LiteralText(AppointmentDisplayManager.getDepartmentName(appt));
        detailText.setValue(detailDisp);

        /*
        * Buttons:
        * */

        DisplayText calendarText = new DisplayText.FormattedText(R.string.wp_appointments_add_to_calendar_alert_action_title);
        // The calendar button is set on every accepted update, unlike the directions and call
        // buttons, which depend on data and permissions.
        IconTextButtonViewModel calendarModel = new IconTextButtonViewModel(calendarText, R.drawable.wp_icon_add_to_cal);
        calendarButton.setValue(calendarModel);

        appt.getPrimaryProvider();
        Department department = appt.getPrimaryDepartment();
        // Coordinates come from the primary department, not from the admission location text, so
        // the card can show an address that has no LatLng behind it.
        LatLng loc = department == null ? null : department.getLatLng();
        this.location = loc;

        // Directions need non-blank admission text and the DRIVINGDIRECTIONS security point on the
        // active or default patient. Otherwise both button and label are set to null, so a button
        // from an earlier event does not linger.
        if (!StringUtils.isNullOrWhiteSpace(admissionLocation) && ProxyUser.getActivePatientOrDefault().hasSecurityPoint("DRIVINGDIRECTIONS")) {
            DisplayText directionsText = new DisplayText.FormattedText(R.string.wp_future_appointment_map_button_title);
            IconTextButtonViewModel directionsModel = new IconTextButtonViewModel(directionsText, R.drawable.wp_icon_directions);
            directionsButton.setValue(directionsModel);

            // The accessibility label passes the address in as a format argument.
            DisplayText label = new DisplayText.FormattedText(R.string.wp_appointment_acc_map_button_string, admissionLocation);
            directionsLabel.setValue(label);
        } else {
            directionsButton.setValue(null);
            directionsLabel.setValue(null);
        }

        String phone = StringUtils.getBidiString(appt.getDisplayName());
        // Telemedicine appointments never get a call button, and a blank phone string also hides
        // it. The else branch clears all three call observables.
        if (!appt.isTelemedicine() && !StringUtils.isNullOrWhiteSpace(phone)) {
            DisplayText phoneText = new DisplayText.LiteralText(phone);
            phoneNumber.setValue(phoneText);

            DisplayText callText = new DisplayText.FormattedText(R.string.wp_future_appointment_call_button_title);
            IconTextButtonViewModel callModel = new IconTextButtonViewModel(callText, R.drawable.wp_icon_call);
            callButton.setValue(callModel);

            DisplayText label = new DisplayText.FormattedText(R.string.wp_appointment_acc_call_button_string, phone);
            callLabel.setValue(label);
        } else {
            phoneNumber.setValue(null);
            callButton.setValue(null);
            callLabel.setValue(null);
        }

    }

    /**
     * Both conditions are needed; this is the same gate update applies.
     */
    public static boolean hasValidLocation(AppointmentHolder event) {
        Appointment appt = event.appointment;
        // True only for an upcoming admission type whose location is non-null. For example, an
        // admission with a null location returns false, and update then leaves the card untouched.
        if (!appt.isUpcomingAdmissionType()) {
            return false;
        } else if (appt.getLocation() == null) {
            return false;
        }

        return true;
    }

    public void addToCalendar() {
        // Does nothing until an update has been accepted and a listener is set.
        if (appointment != null && listener != null) {
            listener.onAddToCalendar(appointment);
        }
    }

    /**
     * Resolves the displayed phone text again with the given Context and forwards it only when it
     * is non-blank and a listener exists.
     */
    public void callPhone(Context context) {
        DisplayText display = phoneNumber.getValue();
        if (display == null) {
            return;
        }

        String phone = display.resolveString(context);
        if (StringUtils.isNullOrWhiteSpace(phone)) {
            return;
        }

        if (listener != null) {
            listener.onCall(phone);
        }
    }
}
