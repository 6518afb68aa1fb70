/*
 * Wraps a FlowsheetFakeMetadataRow as a row-with-readings by handing it unchanged to the
 * superclass constructor.
 */
package epic.mychart.android.library.trackmyhealth.models;

public class FlowsheetFakeMetadataRowWithReadings extends FlowsheetRowWithReadings {
    public FlowsheetFakeMetadataRowWithReadings(FlowsheetFakeMetadataRow row) {
        super(row);
    }
}
