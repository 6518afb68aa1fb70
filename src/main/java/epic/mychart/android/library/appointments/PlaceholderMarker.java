/*
 * Declares an empty final class; it has no fields, methods or behavior.
 */
package epic.mychart.android.library.appointments;

public final class PlaceholderMarker {
}
