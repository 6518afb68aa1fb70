package epic.mychart.android.library.custominterfaces;

/**
 * Told when a load it waits for has finished.
 */
public interface LoadCompleteListener {
    void onLoadFinished();
}
