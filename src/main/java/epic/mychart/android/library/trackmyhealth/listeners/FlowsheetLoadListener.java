package epic.mychart.android.library.trackmyhealth.listeners;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;

/**
 * A callback for when a Flowsheet loading is complete.
 */
public interface FlowsheetLoadListener {
    /**
     * Called once the flowsheet has loaded successfully. Failures go to onError instead.
     */
    void onFlowsheetLoaded(Flowsheet flowsheet);

    /**
     * Used when there is an error request failure.
     */
    void onError(ServiceResponse response);
}
