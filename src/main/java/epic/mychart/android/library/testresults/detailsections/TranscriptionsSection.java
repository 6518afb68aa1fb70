/*
 * Builds a headed detail section that lists a test result's HTML transcriptions, one card row per
 * transcription. The section is visible when the result reports HTML transcription text.
 * createContent turns each non-blank transcription into a row inside a multi-item container.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestTranscription;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;

import java.util.ArrayList;

/**
 * A section that renders a list of HTML transcriptions.
 */
public class TranscriptionsSection extends DetailSection {
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.wp_testdetail_transcriptionstitle);
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public boolean isVisible() {
        // The cast relies on detail holding the TestResultDetail that was given to the
        // constructor.
        return ((TestResultDetail)detail).hasHtmlTranscriptionText();
    }

    public TranscriptionsSection(TestResultDetail detail, TestResultSectionListener listener) {
        super(detail, listener);
    }

    @Override
    public View createContent(Context context) {
        TestResultDetailMultipleItemContainerView transcriptionSectionView = new TestResultDetailMultipleItemContainerView(context);
        // Rows keep the order of this list.
        ArrayList<TestTranscription> transcriptions = ((TestResultDetail)detail).getHtmlTranscriptions().getObjectList();
        for (TestTranscription transcription : transcriptions) {
            String text = transcription.getText();
            // Null, empty or whitespace-only texts get no row, so a list with only blank entries
            // yields an empty container.
            if (!StringUtils.isNullOrWhiteSpace(text)) {
                TestResultDetailItemRow transcriptionView = new TestResultDetailItemRow(context);
                // Passing true makes the row render the text as HTML in an inline web view
                // container instead of a plain TextView.
                transcriptionView.addText(text, true);
                transcriptionSectionView.addItemView(transcriptionView);
            }
        }
        return transcriptionSectionView;
    }
}
