package epic.mychart.android.library.trackmyhealth.listeners;

import epic.mychart.android.library.trackmyhealth.models.Flowsheet;

/**
 * A listener interface used when a Flowsheet has been updated.
 */
public interface FlowsheetListener {
    /**
     * Used when a Flowsheet has been updated
     * @param flowsheet The updated Flowsheet object
     */
    public void onFlowsheetUpdated(Flowsheet flowsheet);
}
