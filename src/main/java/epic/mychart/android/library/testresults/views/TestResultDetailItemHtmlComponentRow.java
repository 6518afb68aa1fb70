/*
 * Shows a header line above one block of content, which is either plain text or HTML in an inline
 * web view. Views come from an inflated layout, and setContent sets the header and appends the
 * content to the frame container.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;

/**
 * Test result detail item for HTML text.
 */
public class TestResultDetailItemHtmlComponentRow extends RelativeLayout {
    private TextView headerView;
    private FrameLayout container;

    public TestResultDetailItemHtmlComponentRow(Context context) {
        super(context);
        bindViews();
    }

    public TestResultDetailItemHtmlComponentRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    private void bindViews() {
        View rootView = View.inflate(getContext(), getItemLayoutId(), this);

        headerView = (TextView)rootView.findViewById(R.id.wp_testdetail_header);
        container = (FrameLayout)rootView.findViewById(R.id.wp_testdetail_container);
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_html_component_row;
    }

    /**
     * Treats the content as plain text.
     */
    public void setContent(CharSequence headerText, String content) {
        this.setContent(headerText, content, false);
    }

    public void setContent(CharSequence headerText,
                           String content,
                           boolean isHtml) {
        headerView.setText(headerText);
        // Each call adds a new child to the container without removing earlier ones, so a second
        // setContent call shows both contents under the latest header.
        if (isHtml) {
            addHtmlView(content);
        }
        else {
            addTextView(content);
        }
    }

    private void addTextView(String value) {
        TextView valueTextView = new TextView(getContext());
        // Uses the body text style and starts text at the view's start side, so it follows the
        // layout direction in right-to-left locales.
        valueTextView.setTextAppearance(getContext(), R.style.WP_Text_Body);
        valueTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        valueTextView.setText(value);
        container.addView(valueTextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void addHtmlView(String value) {
        InlineWebViewContainer webViewContainer = new InlineWebViewContainer(getContext());
        // Added to the container at full width and content height before the HTML is loaded.
        container.addView(webViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        webViewContainer.loadHtml(value);
    }
}
