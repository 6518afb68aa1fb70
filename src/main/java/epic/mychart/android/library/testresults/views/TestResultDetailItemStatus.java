/*
 * Shows a single status line for a test. The constructors inflate a fixed layout into this
 * FrameLayout and cache its text view, and setStatus writes the caller's string into it unchanged.
 */
package epic.mychart.android.library.testresults.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import epic.mychart.android.library.R;

//Displays the status of a test.
public class TestResultDetailItemStatus extends FrameLayout {
    private TextView statusText;

    public TestResultDetailItemStatus(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), getItemLayoutId(), this);
        statusText = (TextView)view.findViewById(R.id.wp_testdetail_status);
    }

    public TestResultDetailItemStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Depends on initViews having run in a constructor, since statusText is assigned only there.
     */
    public void setStatus(String status) {
        statusText.setText(status);
    }

    private int getItemLayoutId() {
        return R.layout.wp_tes_test_detail_item_status;
    }
}
