package epic.mychart.android.library.springboard;

/** Empty marker type. */
public final class PrivateConstructorMarker {}
