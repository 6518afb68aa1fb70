/*
 * Builds a headerless, untitled section that shows the test result's warning message in a single
 * card row, with an info icon beside the text. The section is visible only when that message has
 * non-whitespace content.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;

/**
 * A section that shows a warning message.
 */
public class WarningSection extends DetailSection {
    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public boolean showsHeader() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return !StringUtils.isNullOrWhiteSpace(((TestResultDetail)detail).getWarningMessage());
    }

    public WarningSection(TestResultDetail detail, TestResultSectionListener listener) {
        super(detail, listener);
    }

    @Override
    public View createContent(Context context) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        TestResultDetailItemRow row = new TestResultDetailItemRow(context);

        ImageView infoView = new ImageView(context);
        // Padding here is in pixels, not dp.
        infoView.setPadding(8,0,8,0);
        infoView.setImageResource(R.drawable.wp_icon_more_info);
        // Tints the icon opaque black.
        infoView.setColorFilter(0xFF000000);

        // The icon is added before the text, so it comes first once setHorizontal lays the
        // children side by side.
        row.addWrappedView(infoView);
        row.addBodyText(((TestResultDetail)detail).getWarningMessage());
        // Colors the card's first child, which is the view inflated from the row layout, with the
        // organization's branded warning background.
        row.getChildAt(0).setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR));
        row.setHorizontal();
        return row;
    }

}
