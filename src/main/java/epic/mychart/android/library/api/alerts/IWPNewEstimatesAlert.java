package epic.mychart.android.library.api.alerts;

/**
 * Public API representation of an alert about new cost estimates.
 */
public interface IWPNewEstimatesAlert extends IWPAlert {
}
