package epic.mychart.android.library.trackmyhealth.listeners;

import epic.mychart.android.library.customobjects.ServiceResponse;

/**
 * A callback for when a loading operation is complete.
 */
public interface LoadCallback {
    /**
     * Used when the loading operation is started
     */
    void onStart();
    /**
     * Used when a loading operation completes successfully.
     */
    void onComplete();

    /**
     * Used when there is an error executing the loading operation.
     * @param response The ServiceResponse object that is returned from the loading operation.
     */
    void onError(ServiceResponse response);
}
