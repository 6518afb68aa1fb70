package epic.mychart.android.library.trackmyhealth;

/**
 * Flowsheet row class for a dummy row.
 */
final class DummyRowWithReadings extends FlowsheetRowWithReadings {

    private String rowId;

    /**
     * Constructor to instantiate DummyRowWithReadings
     */
    public DummyRowWithReadings(String id){
        // The row ID is fixed at construction and returned unchanged by getRowId.
        this.rowId = id;
    }

    /**
     * Return rowId for a DummyRowWithReadings
     */
    public String getRowId() {
        return this.rowId;
    }
}
