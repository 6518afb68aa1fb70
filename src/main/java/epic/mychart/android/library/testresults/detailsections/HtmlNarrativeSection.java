/*
 * Renders the detail's HTML narrative-and-impression text as one row under a titled header, and is
 * visible only when that text has non-whitespace content. When it is visible, ImpressionSection
 * and NarrativeSection hide themselves, so this section takes their place rather than appearing
 * beside them.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

public class HtmlNarrativeSection extends DetailSection<TestResultDetail>{

    /**
     * Constructor for a HTML Test Result Detail narrative & impression section.
     *
     * @param detail The detail to represent.
     * @param listener The listener for this section.
     */
    public HtmlNarrativeSection(TestResultDetail detail, TestResultSectionListener listener) {
        super(detail, listener);
    }

    @Override
    public View createContent(Context context) {
        TestResultDetailItemRow narrativeRow = new TestResultDetailItemRow(context);
        // Uses addText with the flag set, where the plain narrative and impression sections use
        // addBodyText.
        narrativeRow.addText(detail.getHtmlNarrativeImpression(), true);
        return narrativeRow;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_htmlnarrativeimpressiontitle);
    }

    @Override
    public boolean isVisible() {
        // Null, empty and all-whitespace values all count as absent.
        return !(StringUtils.isNullOrWhiteSpace(detail.getHtmlNarrativeImpression()));
    }
}
