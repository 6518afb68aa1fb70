/*
 * A square-cornered card whose inflated linear layout holds child views in the order they are
 * added; setHorizontal switches that layout to a row. The text helpers all lead to
 * addTextWithSubtitles, which adds an optional top subtitle, then the main text as HTML or styled
 * text, then an optional bottom subtitle, each as a full-width child.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;

/**
 * A card container item that displays other items.
 */
public class TestResultDetailItemRow extends CardView {
    private LinearLayout rowLayout;

    public TestResultDetailItemRow(Context context) {
        super(context);
        bindViews();
    }

    public TestResultDetailItemRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    private void bindViews() {
        View rootView = View.inflate(getContext(), getItemLayoutId(), this);
        this.rowLayout = (LinearLayout) rootView.findViewById(R.id.wp_testdetail_row_linearlayout);

        // Square corners, with compat padding so the card reserves room for its shadow.
        setRadius(0);
        setUseCompatPadding(true);
        setPreventCornerOverlap(true);
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_row;
    }

    /**
     * Only changes the inner layout's orientation; children already added keep their layout
     * params.
     */
    public void setHorizontal() {
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void addText(String text, boolean isHtml) {
        addTextWithSubtitle(text, isHtml, null);
    }

    public void addTextWithSubtitle(String text, boolean isHtml, String subtitle) {
        addTextWithSubtitles(text, isHtml, subtitle, null);
    }

    /**
     * The order is fixed: top subtitle, main text, bottom subtitle. Blank subtitles are skipped,
     * but the main text is always added, even when it is empty.
     */
    public void addTextWithSubtitles(String text,
                                     boolean isHtml,
                                     String bottomSubtitle,
                                     String topSubtitle) {
        if (!StringUtils.isNullOrWhiteSpace(topSubtitle)) {
            addStyledText(topSubtitle, R.style.WP_Text_Subhead_Secondary);
        }

        if (isHtml) {
            this.addHtmlText(text);
        }
        else {
            this.addStyledText(text, R.style.WP_Text_Body);
        }

        if (!StringUtils.isNullOrWhiteSpace(bottomSubtitle)) {
            addStyledText(bottomSubtitle, R.style.WP_Text_Subhead_Secondary);
        }
    }

    public void addBodyText(String text) {
        addText(text, false);
    }

    /**
     * Width follows the view's own size and height fills the row, which suits an icon placed
     * beside text in a horizontal row.
     */
    public void addWrappedView(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rowLayout.addView(view, params);
    }

    /**
     * Full width and content height; every text helper adds its views through here.
     */
    public void addFullWidthView(View view) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLayout.addView(view, params);
    }

    private void addHtmlText(String text) {
        InlineWebViewContainer webViewContainer = new InlineWebViewContainer(getContext());
        // The container is attached to the row before the HTML is loaded.
        addFullWidthView(webViewContainer);
        webViewContainer.loadHtml(text);
    }

    private void addStyledText(String text, int textAppearanceResId) {
        TextView transcriptionTextView = new TextView(getContext());
        // The resource id picks the text style, such as body for main text or secondary subhead
        // for subtitles.
        transcriptionTextView.setTextAppearance(getContext(), textAppearanceResId);
        transcriptionTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        transcriptionTextView.setText(text);
        addFullWidthView(transcriptionTextView);
    }
}
