/*
 * A row-with-readings that carries only a fixed text, set once at construction and read back
 * through getText.
 */
package epic.mychart.android.library.trackmyhealth.models;

public final class DummyRowWithReadings extends FlowsheetRowWithReadings {
    private final String text;

    public DummyRowWithReadings(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
