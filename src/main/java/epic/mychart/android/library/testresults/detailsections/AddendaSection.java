/*
 * Shows a titled list of a test result's addenda, one row per non-blank addendum, each with an
 * optional signer and signing date and time beneath the text.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultAddenda;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.testresults.views.TestResultDetailMultipleItemContainerView;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.TextUtil;

import java.util.ArrayList;

public class AddendaSection extends DetailSection
{
    @Override
    public String getTitle(Context context)
    {
        return context.getString(R.string.wp_testdetail_addendatitle);
    }

    @Override
    public boolean isVisible()
    {
        // Visible when either the HTML or the plain addenda carry text; createContent then uses
        // the HTML list whenever it has text.
        return ((TestResultDetail) detail).hasHtmlAddendaText() || ((TestResultDetail) detail).hasAddendaText();
    }

    public AddendaSection(TestResultDetail detail, TestResultSectionListener listener){
        super(detail, listener);
    }

    @Override
    public View createContent(Context context)
    {
        TestResultDetailMultipleItemContainerView containerView = new TestResultDetailMultipleItemContainerView(context);

        // When HTML addenda text exists, only the HTML list is shown and the plain list is
        // ignored; isHtml is also passed to each row so it renders the text as HTML.
        boolean isHtml = ((TestResultDetail) detail).hasHtmlAddendaText();

        for(TestResultAddenda addendum: (ArrayList<TestResultAddenda>) (isHtml ? ((TestResultDetail) detail).getHtmlAddenda() : ((TestResultDetail) detail).getAddenda()).getObjectList())
        {
            String text = addendum.getText();

            // Blank addenda produce no row.
            if(StringUtils.isNullOrWhiteSpace(text))
            {
                continue;
            }

            // Builds up to two signature lines: the signed-by line from the name, then the
            // date-and-time line. Example: with both, the subtitle is the signed-by text, a
            // newline, then the date line; with only a date, it is just the date line with no
            // leading newline.
            StringBuilder signature = new StringBuilder();
            if(!TextUtil.isEmpty(addendum.getName()))
            {
                String signedBy = context.getString(R.string.wp_testdetail_addendumsignedby, addendum.getName());
                signature.append(signedBy);
            }

            if(addendum.getDateTime() != null)
            {
                Object[] args = {DateUtil.formatDateDefault(context, addendum.getDateTime()), DateUtil.formatDateOfType(context, addendum.getDateTime(), DateUtil.DateFormatType.TIME)};
                String dateSignature = context.getString(R.string.wp_testdetail_addendumsigneddatetime, args);

                if(signature.length() > 0)
                {
                    signature.append("\n");
                }
                signature.append(dateSignature);
            }

            TestResultDetailItemRow row = new TestResultDetailItemRow(context);
            // An empty signature passes a null subtitle rather than an empty string.
            if(signature.length() > 0)
            {
                row.addTextWithSubtitles(text, isHtml, /*Title*/null, signature.toString());
            }
            else
            {
                row.addTextWithSubtitles(text, isHtml, /*Title*/ null, /*Subtitle*/ null);
            }

            containerView.addItemView(row);
        }

        return containerView;
    }

    @Override
    public boolean showsHeader()
    {
        return true;
    }
}
