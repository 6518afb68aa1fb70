package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about prescription refills that are ready.
 */
public interface IWPRxRefillsReadyAlert extends IWPAlert {
}
