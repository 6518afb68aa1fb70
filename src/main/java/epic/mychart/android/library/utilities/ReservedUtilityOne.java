package epic.mychart.android.library.utilities;

/**
 * Placeholder utility class.
 */
public final class ReservedUtilityOne {
}
