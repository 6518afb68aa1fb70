/*
 * Shows one graphable test component as a focusable item made of a range graph, an abnormal flag
 * icon, a name and units label, and an optional comment. Views are looked up once after inflation,
 * and bind fills them from a component, animating the graph only the first time. bind can run
 * again on the same instance, because it clears earlier comments and decides the comment
 * container's visibility again on each call.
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
 * An item that shows a test component that can be graphed.
 */
public class TestResultDetailItemGraphableComponent extends RelativeLayout {
    private TestResultComponentView graphView;
    private ImageView abnormalIcon;
    private TextView nameUnitsLabel;
    private FrameLayout commentsContainer;
    public LinearLayout accessibilityDisclaimer;
    private ImageView accessibilityIcon;
    private TextView accessibilityLabel;

    /**
     * False until the first bind; it decides whether the graph animates.
     */
    private boolean isBound;

    public TestResultDetailItemGraphableComponent(Context context) {
        super(context);
        bindViews();
    }

    public TestResultDetailItemGraphableComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    private void bindViews() {
        View rootView = View.inflate(getContext(), getItemLayoutId(), this);
        // Focusable so the item can take focus as one unit and expose the content description that
        // bind sets.
        setFocusable(true);

        graphView = (TestResultComponentView)rootView.findViewById(R.id.wp_testdetail_component_graph);
        commentsContainer = (FrameLayout)rootView.findViewById(R.id.wp_testdetail_commentscontainer);
        abnormalIcon = (ImageView)rootView.findViewById(R.id.wp_testdetail_abnormal_icon);
        nameUnitsLabel = (TextView)rootView.findViewById(R.id.wp_testdetail_component_name_units);
        accessibilityDisclaimer = rootView.findViewById(R.id.wp_testdetail_graphview_acc_disclaimer);
        accessibilityIcon = rootView.findViewById(R.id.wp_testdetail_graphview_acc_icon);
        accessibilityLabel = rootView.findViewById(R.id.wp_testdetail_graphview_acc_label);

        isBound = false;
    }

    /**
     * Reveals the disclaimer row with its icon and localized label; nothing in this class hides it
     * again.
     */
    public void showAccessibilityDisclaimer() {
        accessibilityLabel.setText(getContext().getString(R.string.wp_testdetail_graphview_accesibility_string));
        accessibilityIcon.setVisibility(View.VISIBLE);
        accessibilityLabel.setVisibility(View.VISIBLE);
        accessibilityDisclaimer.setVisibility(View.VISIBLE);
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_component_graph;
    }

    private void addHtmlComment(String comment) {
        InlineWebViewContainer webViewContainer = new InlineWebViewContainer(getContext());
        commentsContainer.addView(webViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        webViewContainer.loadHtml(comment);
    }

    private void addTextComment(String comment) {
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(getContext(), R.style.WP_Text_Body_Secondary);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
        textView.setText(comment);
        commentsContainer.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void bind(TestComponent component) {
        // Gives the whole item a spoken summary built from the component.
        setContentDescription(TestResultFormatter.buildComponentAccessibilityText(getContext(), component));
        // Animates only on the first bind; later binds draw the graph at its final position at
        // once.
        graphView.bind(component, !isBound);
        isBound = true;
        abnormalIcon.setVisibility(component.isFlagged() ? View.VISIBLE : View.GONE);
        nameUnitsLabel.setText(TestResultFormatter.buildComponentBodySpan(getContext(), component));

        // Clearing first keeps repeated binds from stacking comments, and resetting to visible
        // undoes a GONE left by an earlier bind that had no comments.
        commentsContainer.removeAllViews();
        commentsContainer.setVisibility(View.VISIBLE);
        // HTML comments win over plain ones: if both are non-blank, only the HTML comment is
        // shown, in an inline web view.
        if (!StringUtils.isNullOrWhiteSpace(component.getHtmlComments())) {
            addHtmlComment(component.getHtmlComments());
        }
        else if (!StringUtils.isNullOrWhiteSpace(component.getComponentComments())) {
            addTextComment(component.getComponentComments());
        }
        else {
            // The container stays hidden until a later bind with comments shows it again.
            commentsContainer.setVisibility(View.GONE);
        }
    }
}
