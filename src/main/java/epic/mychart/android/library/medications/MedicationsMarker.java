/*
 * Declares an empty final class with no fields or methods.
 */
package epic.mychart.android.library.medications;

public final class MedicationsMarker {}
