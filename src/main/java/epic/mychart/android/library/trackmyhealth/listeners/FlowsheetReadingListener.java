package epic.mychart.android.library.trackmyhealth.listeners;

import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.models.FlowsheetRowWithReadings;

/**
 * An interface used to handle callback when a Flowsheet FlowsheetReading has been selected.
 */
public interface FlowsheetReadingListener {
    /**
     * Used when a Flowsheet FlowsheetReading object has been selected.
     * @param flowsheet The flowsheet that contains the selected FlowsheetReading
     * @param rowWithReadings The FlowsheetRowWithReadings that contains the selected FlowsheetReading
     * @param reading The selected reading
     */
    public void onReadingSelected(Flowsheet flowsheet, FlowsheetRowWithReadings rowWithReadings, FlowsheetReading reading);
}
