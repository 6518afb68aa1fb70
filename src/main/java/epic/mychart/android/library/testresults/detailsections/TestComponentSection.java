/*
 * Renders one test component as a card, stacking in a container from the base class: its HTML
 * value in an inline web view, then an optional range row, then an optional comments row. It also
 * builds a custom header whose text is the component name followed by its unit, styled in two
 * appearances when a unit exists. Visibility depends only on the component's HTML value, and a
 * flagged component gets a compact header.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemHtmlComponentRow;
import epic.mychart.android.library.testresults.views.TestResultDetailSectionHeader;

public class TestComponentSection extends DetailSection<TestComponent> {

    /**
     * Constructor for a TestResult test component section.
     *
     * @param detail The detail to represent.
     * @param listener The listener for this section.
     */
    public TestComponentSection(TestComponent detail, TestResultSectionListener listener) {
        super(detail, listener);
    }

    @Override
    public View createContent(Context context) {
        ViewGroup panel = createContainer(context);
        LinearLayout.LayoutParams matchWidthParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        InlineWebViewContainer webViewContainer = new InlineWebViewContainer(context);
        panel.addView(webViewContainer, matchWidthParams);
        webViewContainer.loadHtml(detail.getHtmlValue());

        // getDimension returns a float in pixels and the cast truncates it, for example 16.5
        // becomes 16. The same padding is applied on all four sides.
        int padding = (int)context.getResources().getDimension(R.dimen.wp_general_margin);
        webViewContainer.setPadding(padding, padding, padding, padding);

        // The display value is shown under the range heading, and the row is skipped for null,
        // empty or whitespace values.
        String range = detail.getDisplayValue();
        if (!StringUtils.isNullOrWhiteSpace(range)) {
            TestResultDetailItemHtmlComponentRow rangeRow = new TestResultDetailItemHtmlComponentRow(context);
            rangeRow.setContent(context.getString(R.string.wp_testdetail_rangeheader), range);
            panel.addView(rangeRow, matchWidthParams);
        }

        // HTML comments take priority over plain component comments: if both are set, only the
        // HTML text is shown, and isComponentHtml tells the row through its third argument. If
        // neither is set, commentText stays null and no row is added.
        boolean isComponentHtml = false;
        String commentText = null;
        if (!StringUtils.isNullOrWhiteSpace(detail.getHtmlComments())) {
            isComponentHtml = true;
            commentText = detail.getHtmlComments();
        }
        else if (!StringUtils.isNullOrWhiteSpace(detail.getComponentComments())) {
            commentText = detail.getComponentComments();
        }
        if (commentText != null) {
            TestResultDetailItemHtmlComponentRow commentRow = new TestResultDetailItemHtmlComponentRow(context);
            commentRow.setContent(context.getString(R.string.wp_testdetail_commentsheader), commentText, isComponentHtml);
            panel.addView(commentRow, matchWidthParams);
        }

        // The zero radius gives square corners, and compat padding reserves room for the card's
        // shadow.
        CardView cardView = new CardView(context);
        cardView.setRadius(0);
        cardView.setUseCompatPadding(true);
        cardView.setPreventCornerOverlap(true);
        cardView.addView(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return cardView;
    }

    @Override
    public TestResultDetailSectionHeader createHeader(Context context) {
        TestResultDetailSectionHeader header = new TestResultDetailSectionHeader(context, getListener());

        String title = getTitle(context);
        String unit = detail.getUnit();

        // With no unit the plain title is used. The compact flag comes from isHeaderCompact, that
        // is, whether the component is flagged.
        if (StringUtils.isNullOrWhiteSpace(unit)) {
            header.setHeaderText(title, isHeaderCompact());
        } else {
            // Example: title "Glucose" and unit "mg/dL" give "Glucose mg/dL". The title style and
            // header color cover indices 0 to 7, and the unit style covers 7 to 13, which includes
            // the separating space.
            String text = title + " " + unit;
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);

            TextAppearanceSpan titleSpan = new TextAppearanceSpan(context, R.style.WP_Text_Callout_Header);
            TextAppearanceSpan unitSpan = new TextAppearanceSpan(context, R.style.WP_Text_Subhead_Secondary);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                    ContextProvider.getThemeForCurrentOrganization().getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR)
            );

            ssb.setSpan(titleSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(colorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(unitSpan, title.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            header.setSpannableHeaderText(ssb, isHeaderCompact());
        }

        return header;
    }

    @Override
    public boolean isVisible() {
        // A component with no HTML value is hidden entirely, even if it has a range or comments.
        String htmlValue = detail.getHtmlValue();
        return !(StringUtils.isNullOrWhiteSpace(htmlValue));
    }

    @Override
    public String getTitle(Context context) {
        return detail.getName();
    }

    @Override
    public boolean showsHeader() {
        return true;
    }

    @Override
    public boolean isHeaderCompact() {
        return detail.isFlagged();
    }

    /**
     * Returns the unit of the test component.
     */
    public String getName() {
        // getTitle, not this method, supplies the component name used in the header.
        return  detail.getUnit();
    }
}
