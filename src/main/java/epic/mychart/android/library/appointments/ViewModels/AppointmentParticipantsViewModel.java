/*
 * Builds the participants row of a future appointment's detail list. The row has a title, a
 * secondary line that lists invited video visit guests or gives a no-guests message, and a button
 * whose label depends on whether inviting guests is allowed. All text is set once, in the
 * constructor, from the given appointment. Taps reach the caller through notifyParticipantsClicked
 * and the optional listener.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.IconTextButtonViewModel;

import java.util.ArrayList;

public class AppointmentParticipantsViewModel extends FutureDetailItemViewModel {

    public interface ParticipantsListener {
        void onParticipantsClicked(Appointment appointment);
    }

    private final ParticipantsListener listener;
    private final Appointment appointment;

    /**
     * The appointment must be non-null because its guest list is read at once. Texts and button
     * are set before finishLoading and restoreState are called.
     */
    public AppointmentParticipantsViewModel(Appointment appointment, ParticipantsListener listener) {
        this.listener = listener;
        this.appointment = appointment;
        addParticipantItems(appointment);

        finishLoading();
        restoreState();
    }

    /**
     * An empty guest list gives the no-guests message; otherwise the has-guests message gets the
     * joined names in list order. If any name contains a comma, every separator becomes "; ". For
     * example, ["Lee", "Kim"] gives "Lee, Kim", while ["Lee, A", "Kim"] gives "Lee, A; Kim".
     */
    private static DisplayText buildParticipantsItem(Appointment appointment) {
        if (appointment.getVideoVisitInvitedGuests().isEmpty()) {
            return new DisplayText.FormattedText(R.string.wp_future_appointment_vv_participants_detail_message_no_guests);
        }

        StringBuilder guestList = new StringBuilder();
        ArrayList<String> invitedGuests = appointment.getVideoVisitInvitedGuests();
        boolean firstGuest = true;
        boolean commaInName = false;

        // Names that already contain a comma are separated with semicolons instead
        for (String guest : invitedGuests) {
            if (guest.contains(",")) {
                commaInName = true;
                break;
            }
        }

        for (String guest : invitedGuests) {
            // The first name gets no separator, so a single guest yields just that name.
            if (!firstGuest) {
                if (commaInName) {
                    guestList.append("; ");
                } else {
                    guestList.append(", ");
                }
            }
            guestList.append(guest);
            firstGuest = false;
        }

        return new DisplayText.FormattedText(R.string.wp_future_appointment_vv_participants_detail_message_has_guests, guestList.toString());
    }

    /**
     * True when guests may be invited or at least one guest is already invited, so a caller can
     * decide before construction whether this row applies.
     */
    public static boolean hasParticipants(Appointment appointment) {
        return appointment.isVideoVisitGuestInviteAllowed() || !appointment.getVideoVisitInvitedGuests().isEmpty();
    }

    private void addParticipantItems(Appointment appointment) {
        this.setPrimaryText(new DisplayText.FormattedText(R.string.wp_video_visit_participants_title));
        this.setSecondaryText(buildParticipantsItem(appointment));

        DisplayText.FormattedText buttonDisplay = appointment.isVideoVisitGuestInviteAllowed() ?
                new DisplayText.FormattedText(R.string.wp_future_appointment_show_invite_participants_message) :
                new DisplayText.FormattedText(R.string.wp_future_appointment_show_participants_message);

        this.setButton(new IconTextButtonViewModel(
                buttonDisplay,
                R.drawable.wp_icon_vv_participants
        ));
    }

    /**
     * Same condition as hasParticipants, checked against the stored appointment.
     */
    public boolean showParticipants() {
        return appointment.isVideoVisitGuestInviteAllowed() || !appointment.getVideoVisitInvitedGuests().isEmpty();
    }

    /**
     * With a null listener the tap does nothing.
     */
    public void notifyParticipantsClicked() {
        if (listener != null) {
            listener.onParticipantsClicked(appointment);
        }
    }
}
