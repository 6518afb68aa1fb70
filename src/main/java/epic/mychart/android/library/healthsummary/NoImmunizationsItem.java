package epic.mychart.android.library.healthsummary;

/**
 * Placeholder item for the notice shown when there are no immunizations.
 */
public class NoImmunizationsItem extends HealthSummaryItem {
}
