/*
 * Makes a text view whose measured width fits its widest laid-out line. After the normal measure
 * pass, it replaces the width with that line's width plus compound padding and keeps the height
 * unchanged.
 */
package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.ui.MyChartTextView;

public class WrapWidthTextView extends MyChartTextView {

    public WrapWidthTextView(Context context) {
        super(context);
    }

    public WrapWidthTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapWidthTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Returns the largest line width in the layout by scanning every line, or 0 when the layout
     * has no lines.
     */
    private float measureMaxLineWidth(Layout l) {
        int linesCount = l.getLineCount();
        float lineMaxWidth = 0;
        for (int i = 0; i < linesCount; i++) {
            if (l.getLineWidth(i) > lineMaxWidth) {
                lineMaxWidth = l.getLineWidth(i);
            }
        }
        return lineMaxWidth;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout l = getLayout();
        if (l != null) {
            // Example: lines of 120.4 and 98 px with 8 px compound padding on each side give
            // ceil(120.4) = 121, plus 16, so 137 px. With no layout yet, the width from super
            // stands.
            setMeasuredDimension(
                    (int)Math.ceil(measureMaxLineWidth(l)) + getCompoundPaddingLeft() + getCompoundPaddingRight(),
                    getMeasuredHeight()
            );
        }
    }
}
