/*
 * Marks a flowsheet list entry as a header row that carries only a title, which FlowsheetAdapter
 * shows in place of a flowsheet cell.
 */
package epic.mychart.android.library.trackmyhealth.ui.sectionheaders;

import epic.mychart.android.library.trackmyhealth.models.Flowsheet;

public class FlowsheetSectionHeader extends Flowsheet {

    private final String title;

    public FlowsheetSectionHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
