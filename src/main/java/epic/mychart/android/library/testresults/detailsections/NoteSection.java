/*
 * Displays the detail's result note as body text under the note title, and hides itself when the
 * note is null, empty or only whitespace. Unlike the narrative and impression sections, it ignores
 * the HTML narrative field, so a note can appear beside any of them.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

public class NoteSection extends DetailSection<TestResultDetail>{

    /**
     * Constructor for a Test Result Detail note section.
     *
     * @param detail The detail to represent.
     * @param listener The listener for this section.
     */
    public NoteSection(TestResultDetail detail, TestResultSectionListener listener) {
        super(detail, listener);
    }

    @Override
    public View createContent(Context context) {
        TestResultDetailItemRow noteRow = new TestResultDetailItemRow(context);
        // The note is passed through as is; any formatting is left to the row's addBodyText.
        noteRow.addBodyText(detail.getResultNote());
        return noteRow;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_notetitle);
    }

    @Override
    public boolean isVisible() {
        return !(StringUtils.isNullOrWhiteSpace(detail.getResultNote()));
    }
}
