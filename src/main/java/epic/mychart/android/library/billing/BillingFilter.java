/*
 * Declares a final billing class that has no fields or methods.
 */
package epic.mychart.android.library.billing;

public final class BillingFilter {
}
