/*
 * Stands in for a reading in a row that has none yet. It reports a string value type and a fixed
 * display text, is never abnormal, and always reports itself editable.
 */
package epic.mychart.android.library.trackmyhealth.models;

import epic.mychart.android.library.trackmyhealth.enums.FlowsheetRowValueType;

/**
 * Place holder reading for rows that is currently empty, i.e. without any reading yet.
 */

public class DummyReading extends FlowsheetReading {
    private final String value;

    /**
     * The default display text is a single hyphen.
     */
    public DummyReading() {
        this("-");
    }

    public DummyReading(String value) {
        this.value = value;
    }

    @Override
    public FlowsheetRowValueType getValueType() {
        return FlowsheetRowValueType.STRING;
    }

    @Override
    public String getStringValue() {
        return value;
    }

    @Override
    public boolean isAbnormal() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
