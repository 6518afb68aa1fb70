package epic.mychart.android.library.custominterfaces;

/**
 * Receives the result of a load that finishes later, such as the slots of one date.
 */
public interface ResultCallback {
    void onResult(Object result);
}
