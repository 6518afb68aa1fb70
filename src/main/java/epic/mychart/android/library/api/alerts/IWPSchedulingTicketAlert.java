package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about a ticket to schedule an appointment.
 */
public interface IWPSchedulingTicketAlert extends IWPAlert {
}
