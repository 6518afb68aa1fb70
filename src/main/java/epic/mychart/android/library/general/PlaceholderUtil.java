/*
 * Declares an empty final class with no members or behavior.
 */
package epic.mychart.android.library.general;

public final class PlaceholderUtil {
}
