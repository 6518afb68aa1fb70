/*
 * Builds the Hello Patient detail item for a future appointment and reports its state to a
 * listener. update first checks isHelloPatientEligible. It then picks the secondary text and the
 * button from two things: whether the appointment has a facility address or only coordinates, and
 * whether the banner, footer and foreground location permission allow monitoring. The result is
 * recorded in bluetoothEnabled. notifyListener later reads that flag and the current secondary
 * text, so it reports fresh state only when called after update.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;
import epic.mychart.android.library.utilities.LocationUtil;

/**
 * View-model that supports the Hello Patient item.
 *
 * */
public class HelloPatientViewModel extends FutureDetailItemViewModel
        implements ItemViewModel{

    /**
     * Set only when setTarget receives a HelloPatientListener; while it is null, notifyListener
     * does nothing.
     */
    private HelloPatientListener listener;
    /**
     * Written by each eligible update call and left untouched when update returns early;
     * notifyListener uses it to choose between sending details and clearing them.
     */
    private boolean bluetoothEnabled;

    @Override
    public void setTarget(Object data) {
        // Any other object is ignored, so a previously set listener stays in place.
        if (data instanceof HelloPatientListener) {
            this.listener = (HelloPatientListener) data;
        }
    }

    /**
     * Sets button, header, and details for the HelloPatient button depending on the state of location services.
     */
    @Override
    public void update(AppointmentFlagsViewModel viewModel) {

        //Verify that this FlagsDataWrapper is suitable for Hello Patient
        if (!isHelloPatientEligible(viewModel))
            return;

        // Stays null only when neither the address branch nor the coordinates branch matches,
        // which triggers the fallback after them.
        IconTextButtonViewModel buttonViewModel = null;
        setPrimaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_hello_patient_header_title));
        // An address takes precedence over coordinates, and in this branch the footer must also be
        // shown for monitoring to count as enabled.
        if (LocationUtil.hasFacilityAddress(viewModel.appointment)) {

            if (viewModel.getShowBanner() && viewModel.getShowFooter() && LocationUtil.isForegroundLocationAllowed()) {
                //User has enabled Bluetooth

                setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_hello_patient_enabled_bluetooth_details_message));
                buttonViewModel = new IconTextButtonViewModel(new DisplayText.FormattedText(R.string.wp_future_appointment_hello_patient_enabled_button_title), R.drawable.wp_icon_geo_monitored_active_animated);
                bluetoothEnabled = true;
            } else {
                //User has not enabled Bluetooth

                setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_hello_patient_disabled_bluetooth_details_message));
                buttonViewModel = new IconTextButtonViewModel(new DisplayText.FormattedText(R.string.wp_future_appointment_hello_patient_disabled_button_title), R.drawable.wp_icon_geo_monitored_inactive);
                bluetoothEnabled = false;
            }
        } else if (LocationUtil.hasCoordinates(viewModel.appointment)) {

            // Unlike the address branch, the footer flag is not required here; the banner and
            // location permission are enough.
            if (viewModel.getShowBanner() && LocationUtil.isForegroundLocationAllowed()) {
                setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_hello_patient_enabled_details_message));
                buttonViewModel = new IconTextButtonViewModel(new DisplayText.FormattedText(R.string.wp_future_appointment_hello_patient_enabled_button_title), R.drawable.wp_icon_geo_monitored_active_animated);
                bluetoothEnabled = true;
            } else {
                setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_hello_patient_disabled_details_message));
                buttonViewModel = new IconTextButtonViewModel(new DisplayText.FormattedText(R.string.wp_future_appointment_hello_patient_disabled_button_title), R.drawable.wp_icon_geo_monitored_inactive);
                bluetoothEnabled = false;
            }
        }

        // Reached when neither address nor coordinates exist; bluetoothEnabled is reset to false.
        if (buttonViewModel == null) {
            //Appointment has no usable location
            bluetoothEnabled = false;

            setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_hello_patient_disabled_details_message));
            buttonViewModel = new IconTextButtonViewModel(new DisplayText.FormattedText(R.string.wp_future_appointment_hello_patient_disabled_button_title), R.drawable.wp_icon_geo_monitored_inactive);
        }

        //Update button
        setButton(buttonViewModel);
    }

    /**
     * Determines if the appointment and user are eligible for check in by Hello Patient.
     *
     * @param viewModel The AppointmentFlagsViewModel object wrapping the appointment.
     * @return {@code true} if eligible, {@code false} otherwise.
     */
    public static boolean isHelloPatientEligible(AppointmentFlagsViewModel viewModel){
        // The active patient is checked first, before any appointment property is read.
        if(!LocationUtil.canUseArrivalForUser(ProxyUser.getActivePatient())) return false;

        // External and surgery visits are never eligible, whatever the arrival check returns.
        return !(viewModel.appointment.isExternal() || viewModel.appointment.isSurgeryVisit())
                && LocationUtil.canCheckInByArrival(viewModel.appointment);
    }

    public void notifyListener() {
        if (listener != null) {
            // When enabled but no secondary text is set yet, neither callback fires.
            if (bluetoothEnabled && getSecondaryText().getValue() != null) {
                listener.onDetailsUpdated((DisplayText) getSecondaryText().getValue());
            } else if (!bluetoothEnabled) {
                listener.onDetailsCleared();
            }
        }
    }

    public interface HelloPatientListener {
        void onDetailsUpdated(DisplayText details);
        void onDetailsCleared();
    }
}
