package epic.mychart.android.library.healthsummary;

/**
 * Base class for items shown in the health summary list.
 */
public abstract class HealthSummaryItem {
}
