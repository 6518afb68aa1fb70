/*
 * Vertical list of stops joined by a line. setStops clears the view and wraps each content view in
 * a SubwayStopView, an inner layout holding a circle marker, a connecting line and a content
 * container, then hides the line on the last stop. Each stop tints its circle and colors its line
 * from the organization theme when created. getLastSubwayStopView and getSubwayViews look only at
 * children that are stop views.
 */
package epic.mychart.android.library.shared.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * SubwayView display items in a container with a line connecting along the left.
 */
public class SubwayView extends LinearLayout {

    public SubwayView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Stops are stacked from top to bottom.
        setOrientation(VERTICAL);
    }

    private SubwayStopView createStopView(View stopContent, boolean isLastStop) {
        return new SubwayStopView(getContext(), stopContent, isLastStop);
    }

    public SubwayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubwayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Nullable
    private SubwayStopView getLastSubwayStopView() {
        int count = getChildCount();
        // An empty view, or a last child that is not a stop view, gives null.
        if (count <= 0) { return null; }

        View stopView = getChildAt(count - 1);
        if (stopView instanceof SubwayStopView) {
            return (SubwayStopView) stopView;
        }

        // should not get here. but if some how someone adds content that is not a stop view
        // return nothing.
        return null;
    }

    @NonNull
    private List<SubwayStopView> getSubwayViews() {
        // Returns a new list of the stop children in display order, skipping any other views.
        List<SubwayStopView> list = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View stopView = getChildAt(i);
            if (stopView instanceof SubwayStopView) {
                list.add((SubwayStopView) stopView);
            }
        }
        return list;
    }

    public void setStops(@NonNull List<View> stops) {
        removeAllViews();

        // Each stop is first created with its line showing. For example, with three stops all
        // three get lines, then the third has its line hidden below, so the line runs only between
        // stops.
        for (View view : stops) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            SubwayStopView view2 = createStopView(view, false);
            addView(view2, params);
        }

        SubwayStopView lastStop = getLastSubwayStopView();
        if (lastStop != null) {
            // Passing true sets the line to GONE, so the last stop shows no trailing line. With an
            // empty list there is no stop and nothing changes.
            lastStop.setLineVisible(true);
        }
    }

    public class SubwayStopView extends ConstraintLayout {

        private View circleView;
        private View lineView;
        private FrameLayout contentContainer;

        private void initViews() {
            inflate(getContext(), R.layout.wp_shared_subway_stop, this);

            circleView = findViewById(R.id.wp_subway_circle_stop_view);
            lineView = findViewById(R.id.wp_subway_line_view);
            contentContainer = findViewById(R.id.wp_content_container);

            applyTheme();
        }

        public void setContent(View view, boolean isLastStop) {
            // Any previous content is removed first, so a stop holds exactly one content view,
            // stretched to the stop's width.
            contentContainer.removeAllViews();
            contentContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setLineVisible(isLastStop);
        }

        public void setLineVisible(boolean isLastStop) {
            // True hides the line entirely (GONE, so it takes no space); false shows it.
            lineView.setVisibility(isLastStop ? View.GONE : View.VISIBLE);
        }

        public SubwayStopView(Context context, View stopContent, boolean isLastStop) {
            super(context);

            // The views must be inflated before setContent, which writes into contentContainer and
            // lineView.
            initViews();
            setContent(stopContent, isLastStop);
        }

        private void applyTheme() {
            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            if (theme != null) {
                // Without a theme, neither the circle nor the line is recolored.
                UiUtil.colorifyDrawable(getContext(), circleView.getBackground());
                lineView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
            }
        }
    }
}
