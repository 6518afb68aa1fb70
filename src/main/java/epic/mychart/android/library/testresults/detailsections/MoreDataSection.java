/*
 * Adds a fixed, localized message under its own header saying there is more data; the message does
 * not depend on any field of the detail. Whether it appears is decided only from flags and scan
 * data on the detail.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

public class MoreDataSection extends DetailSection<TestResultDetail>{

    /**
     * Constructor for a Test Result Detail "more data" section.
     *
     * @param detail The detail to represent.
     * @param listener The listener for this section.
     */
    public MoreDataSection(TestResultDetail detail, TestResultSectionListener listener) {
        super(detail, listener);
    }

    @Override
    public View createContent(Context context) {
        TestResultDetailItemRow moreDataRow = new TestResultDetailItemRow(context);
        moreDataRow.addBodyText(context.getString(R.string.wp_testdetail_moredata));
        return moreDataRow;
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_moredatatitle);
    }

    @Override
    public boolean isVisible() {
        // Because && binds tighter than ||, this reads as (plain transcription without HTML
        // transcription) or ECG or (scans flagged but none in the list). For example, an ECG
        // result is shown whatever the other two terms give.
        return detail.hasTranscriptionText()
                && !detail.hasHtmlTranscriptionText()
                || detail.isEcg()
                || detail.hasScans()
                && (detail.getScans() == null || detail.getScans().getObjectList().isEmpty());
    }
}
