package epic.mychart.android.library.trackmyhealth.listeners;

import epic.mychart.android.library.customobjects.ServiceResponse;

import java.util.List;

/**
 * A callback for when a rows retrieval is complete.
 */
public interface RowsLoadListener {
    /**
     * Used when the loading operation is started
     */
    void onStart();

    /**
     * Used when a rows retrieval was successful.
     */
    void onRowsLoaded(List<?> rows);

    /**
     * Used when there is an error retrieving the rows.
     * @param response The ServiceResponse object that is returned from the request.
     */
    void onError(ServiceResponse response);
}
