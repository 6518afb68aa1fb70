/*
 * Produces a centered, focusable message saying there is no information, shown only when the
 * visible-row count it was built with is zero. It has no header or title and takes no listener, so
 * it is a fallback placeholder rather than a view of any test data.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

public class NoInformationSection extends DetailSection<Integer>{

    /**
     * Constructor for a Test Result Detail no information section.
     *
     * @param visibleRows The number of rows present in the Test Result Detail.
     */
    public NoInformationSection(Integer visibleRows) { super(visibleRows); }

    @Override
    public View createContent(Context context) {
        TextView messageText = new TextView(context);

        messageText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextAppearance(context, R.style.WP_Text_Subhead_Secondary);
        messageText.setText(context.getText(R.string.wp_testdetail_no_information));
        // Making it focusable in both modes and important for accessibility lets screen readers
        // land on the message, even though it has no click action.
        messageText.setFocusable(true);
        messageText.setFocusableInTouchMode(true);
        messageText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        return messageText;
    }

    @Override
    public boolean showsHeader() {
        return false;
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public boolean isVisible() {
        return detail == 0;
    }
}
