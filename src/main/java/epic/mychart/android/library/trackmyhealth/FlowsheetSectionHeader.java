package epic.mychart.android.library.trackmyhealth;

/**
 * A class that represents a section header in a flowsheets list.
 */
/* package */ class FlowsheetSectionHeader extends Flowsheet {
    /**
     * Holds only a title; the inherited Flowsheet fields come from its no-argument constructor.
     */
    private final String title;

    /*
     * Constructor
     */
    public FlowsheetSectionHeader(String title) {
        super();
        this.title = title;
    }

    /**
     * Gets the title for this section header.
     * @return The title of this section header.
     */
    public String getTitle() {
        return title;
    }
}
