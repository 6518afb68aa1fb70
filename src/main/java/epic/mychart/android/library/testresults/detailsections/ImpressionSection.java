/*
 * Shows the detail's plain impression text in one body-text row under the impression title. It
 * stays hidden whenever the HTML narrative-and-impression text is present, because
 * HtmlNarrativeSection renders that combined content instead. Otherwise it appears only when the
 * impression itself has non-whitespace text.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

public class ImpressionSection extends DetailSection<TestResultDetail>{

    /**
     * Constructor for a Test Result Detail impression section.
     *
     * @param detail The detail to represent.
     * @param listener The listener for this section.
     */
    public ImpressionSection(TestResultDetail detail, TestResultSectionListener listener) {
        super(detail, listener);
    }

    @Override
    public View createContent(Context context) {
        TestResultDetailItemRow impressionRow = new TestResultDetailItemRow(context);
        impressionRow.addBodyText(detail.getImpression());
        return impressionRow;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_impressiontitle);
    }

    @Override
    public boolean isVisible() {
        // This check comes first so a result carrying both kinds of text shows only the HTML
        // section. For example, an HTML value "<p>x</p>" with impression "Normal" returns false
        // here.
        if (!StringUtils.isNullOrWhiteSpace(detail.getHtmlNarrativeImpression())) {
            return false;
        }
        return !(StringUtils.isNullOrWhiteSpace(detail.getImpression()));
    }
}
