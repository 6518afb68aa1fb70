/*
 * Shows the detail's plain narrative text as a body-text row under the narrative title. Like
 * ImpressionSection, it gives way to HtmlNarrativeSection: any non-whitespace HTML
 * narrative-and-impression text hides it. Otherwise it is visible only when the narrative has
 * non-whitespace content.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

public class NarrativeSection extends DetailSection<TestResultDetail>{

    /**
     * Constructor for a Test Result Detail narrative section.
     *
     * @param detail The detail to represent.
     * @param listener The listener for this section.
     */
    public NarrativeSection(TestResultDetail detail, TestResultSectionListener listener) {
        super(detail, listener);
    }

    @Override
    public View createContent(Context context) {
        TestResultDetailItemRow narrativeRow = new TestResultDetailItemRow(context);
        narrativeRow.addBodyText(detail.getNarrative());
        return narrativeRow;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_narrativetitle);
    }

    @Override
    public boolean isVisible() {
        // The HTML check must stay ahead of the narrative check. Reversing them would let a result
        // holding both values show the plain and HTML sections together.
        if (!StringUtils.isNullOrWhiteSpace(detail.getHtmlNarrativeImpression())) {
            return false;
        }
        return !(StringUtils.isNullOrWhiteSpace(detail.getNarrative()));
    }
}
