package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.homepage.R;

/**
 * A view containing a colored vertical line, with optionally rounded ends, drawn along one side
 * of the view.
 * <p>
 * "margin" is how much space is left on the top and bottom of the line; "line color" is the color
 * of the line; and "line width" is the width of the line.
 */
public class SideBarLineView extends View {

    public enum CornerPosition {
        Top, Bottom, Both, None
    }

    private Paint paint;
    private int lineColor = Color.BLACK;
    private int lineWidth;
    private int margin;
    private CornerPosition roundedCornerPosition = CornerPosition.None;

    public SideBarLineView(Context context) {
        super(context);
        initPaint();
    }

    public SideBarLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SideBarLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(lineColor);
        // Width and margin come from dimension resources once, at construction; nothing shown here
        // changes them later.
        lineWidth = getResources().getDimensionPixelSize(R.dimen.wp_feed_side_bar_line_width);
        margin = getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }

    private boolean isBottomRounded() {
        return roundedCornerPosition == CornerPosition.Bottom || roundedCornerPosition == CornerPosition.Both;
    }

    private boolean isTopRounded() {
        return roundedCornerPosition == CornerPosition.Top || roundedCornerPosition == CornerPosition.Both;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(lineColor);

        int right;
        int left;
        // In right-to-left layouts the line hugs the left edge; otherwise it hugs the right edge.
        if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            right = lineWidth;
            left = 0;
        } else {
            right = getWidth();
            left = right - lineWidth;
        }
        int top = margin;
        int topRectTop = top + lineWidth;
        int bottomRectBottom = getHeight() - margin;
        int bottomRectTop = bottomRectBottom - lineWidth;

        // A rounded end is inset by the margin. A square end is extended to the view's top or
        // bottom edge instead, so adjacent views can join into one continuous line.
        if (isTopRounded()) {
            // Integer division truncates the radius, so a 5px width gives a 2px radius.
            canvas.drawRoundRect(left, top, right, topRectTop, (float) (lineWidth / 2), (float) (lineWidth / 2), paint);
        } else {
            canvas.drawRect(left, 0, right, topRectTop, paint);
        }
        // The middle section overlaps each end cap by half the line width, which hides the
        // straight inner edges of the rounded caps.
        canvas.drawRect(left, topRectTop - lineWidth / 2, right, bottomRectTop + lineWidth / 2, paint);
        if (isBottomRounded()) {
            canvas.drawRoundRect(left, bottomRectTop, right, bottomRectBottom, (float) (lineWidth / 2), (float) (lineWidth / 2), paint);
        } else {
            canvas.drawRect(left, bottomRectTop, right, getHeight(), paint);
        }
    }

    /**
     * Sets the color of the sidebar line.
     */
    public void setLineColor(@ColorInt int lineColor) {
        // No invalidate is called here, so the new color only appears on the next redraw.
        this.lineColor = lineColor;
    }

    /**
     * Sets the position of round corners for the sidebar line.
     */
    public void setRoundedCornerPosition(CornerPosition roundedCornerPosition) {
        this.roundedCornerPosition = roundedCornerPosition;
    }
}
