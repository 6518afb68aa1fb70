package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about delivered prescription refills.
 */
public interface IWPRxRefillsDeliveredAlert extends IWPAlert {
}
