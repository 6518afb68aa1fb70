/*
 * Shows one test component as a focusable stacked item: flag icon, name and units, formatted
 * value, standard range and an optional comment. bind fills the views found after inflation and
 * hides the parts that have no data. Nothing in the class clears earlier comment views or makes
 * hidden containers visible again, so each instance holds the result of a single bind.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.InlineWebViewContainer;
import epic.mychart.android.library.testresults.TestComponent;
import epic.mychart.android.library.testresults.TestResultFormatter;

/**
 * An item that shows a component with its value and a standard range.
 */
public class TestResultDetailItemPlainComponent extends LinearLayout {
    private ImageView abnormalIcon;
    private TextView nameUnitsLabel;
    private TextView valueLabel;
    private TextView stdRangeLabel;
    private TextView stdRangeLabelValue;
    private FrameLayout commentsContainer;
    private RelativeLayout valueContainer;
    private RelativeLayout stdRangeContainer;

    public TestResultDetailItemPlainComponent(Context context) {
        super(context);
        bindViews();
    }

    public TestResultDetailItemPlainComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    private void bindViews() {
        View rootView = View.inflate(getContext(), getItemLayoutId(), this);
        // Focusable so the item can take focus as a whole and expose the content description set
        // in bind.
        setFocusable(true);

        abnormalIcon = (ImageView)rootView.findViewById(R.id.wp_testdetail_abnormal_icon);
        nameUnitsLabel = (TextView)rootView.findViewById(R.id.wp_testdetail_component_name_units);

        // "Value" text
        valueLabel = (TextView)rootView.findViewById(R.id.wp_testdetail_component_value);

        // "Std range" label and value:
        stdRangeLabel = (TextView)rootView.findViewById(R.id.wp_testdetail_component_stdrange_label);
        stdRangeLabelValue= (TextView)rootView.findViewById(R.id.wp_testdetail_component_stdrange);
        commentsContainer = (FrameLayout)rootView.findViewById(R.id.wp_testdetail_commentscontainer);
        valueContainer = (RelativeLayout)rootView.findViewById(R.id.wp_testdetail_value_container);
        stdRangeContainer = (RelativeLayout)rootView.findViewById(R.id.wp_testdetail_stdrange_container);
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_component_stack;
    }

    /**
     * Plain comments use the secondary body style, aligned to the view's start side.
     */
    private void addTextComment(String comment) {
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(getContext(), R.style.WP_Text_Body_Secondary);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        textView.setText(comment);
        commentsContainer.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The HTML goes into an inline web view sized to full width and to the height of its content.
     */
    private void addHtmlComment(String comment) {
        InlineWebViewContainer webViewContainer = new InlineWebViewContainer(getContext());
        commentsContainer.addView(webViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        webViewContainer.loadHtml(comment);
    }

    /**
     * The name, units and value text all come from the formatter helpers.
     */
    public void bind(TestComponent component) {
        setContentDescription(TestResultFormatter.buildComponentAccessibilityText(getContext(), component));
        // The icon shows only for flagged components.
        abnormalIcon.setVisibility(component.isFlagged() ? View.VISIBLE : View.GONE);
        nameUnitsLabel.setText(TestResultFormatter.buildComponentBodySpan(getContext(), component));
        valueLabel.setText(TestResultFormatter.buildComponentValueSpan(getContext(), component));

        // getDisplayValue fills the standard range text; when it is null or blank, the whole range
        // container is hidden, label included.
        if (!StringUtils.isNullOrWhiteSpace(component.getDisplayValue())) {
            stdRangeLabelValue.setText(component.getDisplayValue());
        }
        else {
            stdRangeContainer.setVisibility(View.GONE);
        }

        // HTML comments take priority over plain comment text, so at most one comment view is
        // added.
        if (!StringUtils.isNullOrWhiteSpace(component.getHtmlComments())) {
            addHtmlComment(component.getHtmlComments());
            // The early returns leave the comments container with whatever visibility it already
            // has.
            return;
        }
        else if (!StringUtils.isNullOrWhiteSpace(component.getComponentComments())) {
            addTextComment(component.getComponentComments());
            return;
        }
        else {
            // With no comment of either kind, the container is hidden.
            commentsContainer.setVisibility(View.GONE);
        }

    }

}
