package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.utilities.UiUtil;

//A container view for one or more items in the test result detail screen.
public class TestResultDetailMultipleItemContainerView extends LinearLayout {
    public TestResultDetailMultipleItemContainerView(Context context) {
        super(context);
        initViews();
    }

    public TestResultDetailMultipleItemContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        this.setOrientation(VERTICAL);
    }

    /**
     * Adds an item view into this container.
     * @param view The view to add.
     */
    public void addItemView(View view) {
        // Configure layout params for the view
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only items after the first get an 8dp top margin, so gaps appear between items and never
        // above the first one.
        if (this.getChildCount() != 0) {
            layoutParams.topMargin = (int)UiUtil.convertDPtoPX(getContext(), 8.0f);
        }

        // Add the view to the container
        this.addView(view, layoutParams);
    }
}
