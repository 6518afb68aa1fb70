/*
 * Shows a doctor's comments on a test result under a header whose title comes from custom strings.
 * Each non-blank comment becomes either a spoken comment view or a text row showing when it was
 * viewed.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.testresults.TestComment;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailItemSpoken;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;

public class CommentsSection extends DetailSection
{
    @Override
    public String getTitle(Context context)
    {
        return CustomStrings.getStringValue(context, CustomStrings.StringType.DOCTORS_COMMENT_HEADER);
    }

    @Override
    public boolean isVisible()
    {
        // Visible only if the comment list exists and at least one comment has text that is not
        // null or whitespace; a list where every comment is blank hides the section.
        if(((TestResultDetail) detail).getComments() != null && ((TestResultDetail) detail).getComments().hasObjects())
        {
            for(TestComment comment: (ArrayList<TestComment>) ((TestResultDetail) detail).getComments().getObjectList())
            {
                if(!StringUtils.isNullOrWhiteSpace(comment.getText()))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public CommentsSection(TestResultDetail detail, TestResultSectionListener listener){
        super(detail, listener);
    }

    @Override
    public View createContent(Context context)
    {
        TestResultDetailMultipleItemContainerView containerView = new TestResultDetailMultipleItemContainerView(context);

        // Reads the comment list without a null check, so it expects a non-null list, which
        // isVisible confirms.
        for(TestComment comment: (ArrayList<TestComment>) ((TestResultDetail) detail).getComments().getObjectList())
        {
            String text = comment.getText();
            if(StringUtils.isNullOrWhiteSpace(text))
            {
                continue;
            }

            // A comment that ImageLoader can load gets the spoken view, which receives the whole
            // comment; every other comment gets a plain text row.
            if (ImageLoader.canLoadImage(comment))
            {
                TestResultDetailItemSpoken spoken = new TestResultDetailItemSpoken(context);
                spoken.setComment(comment);
                containerView.addItemView(spoken);
            }
            else
            {
                TestResultDetailItemRow row = new TestResultDetailItemRow(context);

                String subtitle = null;
                if(comment.getViewedDate() != null)
                {
                    Object[] args = {DateUtil.formatDateDefault(context, comment.getViewedDate()), DateUtil.formatDateOfType(context, comment.getViewedDate(), DateUtil.DateFormatType.TIME)};

                    // The subtitle is built with a bidi-aware helper from the formatted viewed
                    // date and time; with no viewed date the row gets a null subtitle.
                    subtitle = StringUtils.getBidiStringFromResources(context, R.string.wp_testdetail_commmentviewed, args);
                }

                row.addTextWithSubtitle(text, /*isHtml*/false, subtitle);
                containerView.addItemView(row);
            }
        }

        return containerView;
    }

    @Override
    public boolean showsHeader()
    {
        return true;
    }
}
