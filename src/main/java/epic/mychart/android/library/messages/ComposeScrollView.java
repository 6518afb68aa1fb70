/*
 * A NestedScrollView that takes over a touch stream only when its own intercept logic agrees and
 * the current drag moves more vertically than horizontally. Mostly sideways drags are left to the
 * child views. Each constructor builds the gesture detector with the direction listener, and
 * onInterceptTouchEvent then consults that detector.
 */
package epic.mychart.android.library.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class ComposeScrollView extends NestedScrollView
{
    private final GestureDetector gestureDetector;

    public ComposeScrollView(Context context)
    {
        super(context);
        gestureDetector = new GestureDetector(context, new ScrollDirectionListener());
    }

    public ComposeScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScrollDirectionListener());
    }

    public ComposeScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new ScrollDirectionListener());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Both checks must pass, and the detector is consulted only after the parent's check
        // returns true.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }

    public class ScrollDirectionListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // The distances are the movement since the previous scroll event. For example,
            // distanceX 3 and distanceY 10 gives true; equal distances give false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
