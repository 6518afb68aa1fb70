/*
 * Inflates a layout holding a single button into this frame and lets callers attach a click
 * listener to that button.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;

import epic.mychart.android.library.R;

/**
 * A clickable action bar that can display call-to-action text
 */
public class TestResultDetailItemAction extends FrameLayout {
    private Button actionButton;

    public TestResultDetailItemAction(Context context) {
        super(context);
        bindViews();
    }

    public TestResultDetailItemAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews();
    }

    private void bindViews() {
        // Passing this as the root attaches the inflated layout to this frame, so the button is
        // looked up inside it.
        View rootView = View.inflate(getContext(), getItemLayoutId(), this);

        actionButton = (Button)rootView.findViewById(R.id.wp_testdetail_action_button);
    }


    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_action;
    }

    public void setActionOnClickListener(OnClickListener listener) {
        // Hands the button and the listener to the AppDynamics instrumentation callback rather
        // than calling setOnClickListener directly.
        InstrumentationCallbacks.setOnClickListenerCalled(actionButton, listener);
    }
}
