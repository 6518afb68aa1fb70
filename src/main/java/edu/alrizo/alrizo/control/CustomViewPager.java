/*
 * Extends ViewPager so swiping can be switched off: while the enabled flag is false, both touch
 * handlers return false without reaching ViewPager's own handling.
 */
package edu.alrizo.alrizo.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean enabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so a disabled pager never intercepts and child views keep every
        // gesture.
        return this.enabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.enabled && super.onTouchEvent(event);
    }

    /**
     * Sets whether the pager can be swiped.
     * @param enabled
     */
    public void setIsSwipeable(boolean enabled) {
        // Both handlers read the flag on each event, so the change applies from the next touch.
        this.enabled = enabled;
    }
}
