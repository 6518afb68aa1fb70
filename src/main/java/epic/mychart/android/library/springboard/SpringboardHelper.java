package epic.mychart.android.library.springboard;

/**
 * A helper class for springboard
 */

public final class SpringboardHelper {
}
