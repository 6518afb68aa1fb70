/*
 * Declares an empty final class with no fields or methods.
 */
package epic.mychart.android.library.healthadvisories;

public final class HealthAdvisoryTagC {}
