package epic.mychart.android.library.api.interfaces.listeners;

/**
 * Callback for after a prominent disclosure permissions workflow has completed.
 */
public interface IWPProminentDisclosureCompleteListener {
    /**
     * Invoked after a prominent disclosure permissions workflow is complete.
     * @param okToProceed {@code true} if the results of the workflow allow the initially requested action to proceed. {@code false} otherwise.
     */
    void onComplete(boolean okToProceed);
}
