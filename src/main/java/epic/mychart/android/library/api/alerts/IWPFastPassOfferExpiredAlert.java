package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about an expired fast pass offer for an earlier appointment.
 */
public interface IWPFastPassOfferExpiredAlert extends IWPAlert {
}
