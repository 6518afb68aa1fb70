/*
 * Builds the display for one component visit of a multi-part appointment: type, arrival and
 * expected times, duration, an optional location sub-view and an optional calendar button, all set
 * once in the constructor. The time texts are StringProviderText values, computed from the
 * appointment each time they are resolved with a Context. The row relays map and call events from
 * its AppointmentLocationViewModel, plus its own pair-selection and selection events, to the
 * VisitListener set through setListener.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

public class VisitViewModel implements AppointmentLocationViewModel.LocationListener2 {
    public interface VisitListener {
        void onOpenMap(String address, LatLng loc);
        void onCall(String phoneNumber);
        void onSelectPair(String arrivalReason, String arrivalTime);
        void onAppointmentSelected(Appointment appointment);
    }

    /**
     * Receives every outgoing event. Each relay checks it for null, so events sent before
     * setListener are dropped.
     */
    private VisitListener listener2;

    public final PEChangeObservable<DisplayText> typeDisplay = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> timeText = new PEChangeObservable<>(null);
    /**
     * Resolves to the expected time text only when an arrival time exists, and to null otherwise.
     */
    public final PEChangeObservable<DisplayText> listener = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> durationText = new PEChangeObservable<>(null);
    public final PEChangeObservable<AppointmentLocationViewModel> locationViewModel = new PEChangeObservable<>(null);
    /**
     * Set from whether the early arrival reason is non-blank; notifyPairSelected needs that
     * reason.
     */
    public final PEChangeObservable<Boolean> hasEarlyArrivalReason = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> hasLocation = new PEChangeObservable<>(null);
    public final PEChangeObservable<IconTextButtonViewModel> calendarButton = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> compositeVisitText = new PEChangeObservable<>(null);

    private Appointment appointment;

    public void setListener(VisitListener listener) {
        this.listener2 = listener;
    }

    /**
     * Sends the early-arrival reason with the formatted arrival time, only when a listener exists
     * and both strings are non-blank.
     */
    public void notifyPairSelected(Context context) {
        if (listener2 != null) {
            String arrivalReason = appointment.getEarlyArrivalReason();
            String arrivalTime = AppointmentDisplayManager.getArrivalText(context, appointment);

            if (StringUtils.isNullOrWhiteSpace(arrivalReason) || StringUtils.isNullOrWhiteSpace(arrivalTime)) {
                return;
            }

            listener2.onSelectPair(arrivalReason, arrivalTime);
        }
    }

    /**
     * Passes the stored appointment, which VisitListViewModel turns into an add-to-calendar
     * request.
     */
    public void notifySelected() {
        if (listener2 != null) {
            listener2.onAppointmentSelected(appointment);
        }
    }

    @Override
    public void onOpenMap(String address, LatLng loc) {
        if (listener2 != null) {
            listener2.onOpenMap(address, loc);
        }
    }

    @Override
    public void onCall(String phoneNumber) {
        if (listener2 != null) {
            listener2.onCall(phoneNumber);
        }
    }

    /**
     * Index is zero-based and is used only for the spoken part number.
     */
    public VisitViewModel(Appointment appointment, final int index) {
        this.appointment = appointment;
        typeDisplay.setValue(appointment.getTypeDisplay());

        timeText.setValue(
                new DisplayText.StringProviderText(
                        new DisplayText.StringProviderText.StringProvider() {
                            @Override
                            public String provide(Context context) {
                                // Shows the arrival time when there is one and falls back to the
                                // expected time, so a visit without an arrival time still shows a
                                // time.
                                String arrivalTime = AppointmentDisplayManager.getArrivalText(context, appointment);
                                if (StringUtils.isNullOrWhiteSpace(arrivalTime)) {
                                    arrivalTime = AppointmentDisplayManager.getExpectedTimeText(context, appointment);
                                }

                                return arrivalTime;
                            }
                        }
                )
        );

        compositeVisitText.setValue(
                new DisplayText.StringProviderText(
                        new DisplayText.StringProviderText.StringProvider() {
                            @Override
                            public String provide(Context context) {
                                String time = AppointmentDisplayManager.getArrivalText(context, appointment);
                                if (StringUtils.isNullOrWhiteSpace(time)) {
                                    time = AppointmentDisplayManager.getExpectedTimeText(context, appointment);
                                }

                                // Returns null when neither time exists. Otherwise it puts the
                                // part label built from index + 1 in front; for example, index 0
                                // gives part 1, then a space and the time.
                                if (StringUtils.isNullOrWhiteSpace(time)) {
                                    return null;
                                }
                                String visit = context.getString(R.string.wp_appointment_acc_composite_visit_part, Integer.toString(index + 1));
                                return visit + " " + time;
                            }
                        }
                )
        );

        listener.setValue(
                new DisplayText.StringProviderText(
                        new DisplayText.StringProviderText.StringProvider() {
                            @Override
                            public String provide(Context context) {
                                String arrivalTime = AppointmentDisplayManager.getArrivalText(context, appointment);
                                if (StringUtils.isNullOrWhiteSpace(arrivalTime)) {
                                    return null;
                                }

                                return AppointmentDisplayManager.getExpectedTimeText(context, appointment);
                            }
                        }
                )
        );

        // Duration and type are computed once here, unlike the time texts, which resolve on
        // demand.
        durationText.setValue(AppointmentDisplayManager.getDurationText(appointment));
        hasEarlyArrivalReason.setValue(!StringUtils.isNullOrWhiteSpace(appointment.getEarlyArrivalReason()));

        // The location sub-view exists only when the appointment has a location. It uses this row
        // as its listener, so its map and call events reach listener2.
        boolean hasLocation = AppointmentLocationViewModel.hasLocation(appointment);
        this.hasLocation.setValue(hasLocation);
        if (hasLocation) {
            AppointmentLocationViewModel vm = new AppointmentLocationViewModel();
            vm.setListener(this);
            vm.loadAppointment(appointment);
            locationViewModel.setValue(vm);
        } else {
            locationViewModel.setValue(null);
        }

        // On-demand and upcoming ED appointments get no calendar button, and the observable is set
        // to null for them.
        if (!appointment.isOnDemand() && !appointment.isUpcomingEd()) {
            DisplayText text = new DisplayText.FormattedText(R.string.wp_appointments_add_to_calendar_alert_action_title);
            IconTextButtonViewModel button = new IconTextButtonViewModel(text, R.drawable.wp_icon_add_to_cal);
            calendarButton.setValue(button);
        } else {
            calendarButton.setValue(null);
        }
    }
}
