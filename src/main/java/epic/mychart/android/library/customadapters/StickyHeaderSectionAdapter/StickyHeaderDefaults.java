/*
 * Declares an empty final class with no fields or methods.
 */
package epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter;

public final class StickyHeaderDefaults
{
}
