package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about prescription refills ready for pickup.
 */
public interface IWPRxRefillsReadyForPickupAlert extends IWPAlert {
}
