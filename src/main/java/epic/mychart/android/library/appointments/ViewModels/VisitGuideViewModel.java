/*
 * Fills the visit guide row of a future appointment's detail list and forwards button taps to a
 * VisitGuideListener set as its target. update does nothing unless canShowVisitGuide passes. When
 * it passes, update calls finishLoading and restoreState, then sets the title, a message that
 * differs when the guide is limited to one encounter, and the button.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017;
import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;
import com.brivitra.patientengagement.core.utilities.ListUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.ProxyUser;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

public class VisitGuideViewModel extends FutureDetailItemViewModel implements ItemViewModel {
    /**
     * Null until setTarget receives a VisitGuideListener.
     */
    private VisitGuideListener listener;

    @Override
    public void setTarget(Object interactionListener) {
        if (interactionListener instanceof VisitGuideListener) {
            listener = (VisitGuideListener)interactionListener;
        }
    }

    @Override
    public void update(AppointmentFlagsViewModel appointmentFlags) {
        if (!canShowVisitGuide(appointmentFlags)) {
            return;
        }

        finishLoading();
        restoreState();
        setPrimaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_visit_guide_detail_title));
        if (appointmentFlags.appointment.isPvgLimitedToEncounter()) {
            setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_visit_guide_detail_message_single_encounter));
        } else {
            setSecondaryText(new DisplayText.FormattedText(R.string.wp_future_appointment_visit_guide_detail_message));
        }
        setButton(new IconTextButtonViewModel(
                new DisplayText.FormattedText(R.string.wp_future_appointment_view_visit_guide_button_title),
                R.drawable.wp_icon_appointments_pvg
        ));
    }

    /**
     * Admissions with no surgical procedures are rejected first, then external appointments.
     * Otherwise the check needs the security point, the feature, and hasPvg true on the
     * appointment itself or on any of its component appointments. For example, a non-external
     * appointment without its own Pvg but with one component that has one passes when the person
     * has the point and the feature is available.
     */
    public static boolean canShowVisitGuide(AppointmentFlagsViewModel appointmentFlags) {
        if (appointmentFlags.appointment.isUpcomingAdmissionType() && appointmentFlags.appointment.getSurgicalProcedureCount() == 0) {
            return false;
        }

        if (appointmentFlags.appointment.isExternal()) {
            return false;
        }

        return MyChartPerson.hasSecurityPoint("PATIENTVISITGUIDE", ProxyUser.getActivePerson()) &&
                ProxyUser.isFeatureAvailable(EpicServicesAvailable2017.VISIT_GUIDE) &&
                (ListUtil.containsWhere(appointmentFlags.appointment.getComponentAppointments(), new ListUtil.IConditionalPredicate() {
                    @Override
                    public boolean apply(Object object) {
                        return isPvgEligible((Appointment)object);
                    }

                    public boolean isPvgEligible(Appointment upcomingAppt) {
                        return upcomingAppt.hasPvg();
                    }
                }) || appointmentFlags.appointment.hasPvg());
    }

    public void onVisitGuideClicked() {
        // Taps that arrive before a listener is set are dropped.
        if (listener == null) {
            return;
        }

        listener.onVisitGuideRequested();
    }

    public interface VisitGuideListener
    {
        void onVisitGuideRequested();
    }
}
