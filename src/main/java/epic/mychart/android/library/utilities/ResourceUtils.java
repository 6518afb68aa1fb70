/*
 * Declares a final class with no members of its own, leaving nothing to call.
 */
package epic.mychart.android.library.utilities;

public final class ResourceUtils {
}
