package epic.mychart.android.library.trackmyhealth;

/**
 * Reading class for a dummy row
 **/
class DummyReading extends FlowsheetReading {

    private String value;

    /**
     * Constructor to instantiate DummyReading
     */
    public DummyReading(){
        // "-" is the default placeholder shown when no value exists.
        this("-");
    }

    /**
     * Constructor to instantiate DummyReading with a dummy value
     */
    public DummyReading(String dummyValue){
        this.value = dummyValue;
    }

    @Override
    public FlowsheetRowValueType getValueType() {
        // Typed as STRING, so the placeholder text is shown as-is and not parsed as a number.
        return FlowsheetRowValueType.STRING;
    }

    /**
     * Return dummy value representing no value
     * @return Returns dummy value
     */
    @Override
    public String getStringValue() {
        return this.value;
    }

    /**
     * Return isAbnormal as false
     * @return Returns false
     */
    @Override
    public boolean isAbnormal() {
        return false;
    }

    /**
     * Dummy row's reading can be edited
     * @return Returns true
     */
    @Override
    public boolean isEditable() {
        // Editable, so the user can replace the placeholder with a real value.
        return true;
    }
}
