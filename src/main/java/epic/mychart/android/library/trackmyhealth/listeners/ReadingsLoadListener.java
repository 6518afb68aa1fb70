package epic.mychart.android.library.trackmyhealth.listeners;

import epic.mychart.android.library.customobjects.ServiceResponse;
import epic.mychart.android.library.trackmyhealth.models.GetReadingsResponse;

/**
 * A callback for when a readings retrieval is complete.
 */
public interface ReadingsLoadListener {
    /**
     * Used when a Flowsheet reading retrieval was successful.
     */
    void onReadingsLoaded(GetReadingsResponse response);

    /**
     * Used when there is an error retrieving the Flowsheet reading data.
     * @param response The ServiceResponse object that is returned from the request.
     */
    void onError(ServiceResponse response);
}
