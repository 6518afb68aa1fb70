/*
 * Declares an empty final class with no members, methods or state.
 */
package epic.mychart.android.library.customobjects;

public final class CustomObjectsUtil {}
