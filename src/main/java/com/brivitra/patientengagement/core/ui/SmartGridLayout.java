/*
 * onMeasure and onLayout walk the children with the same column counter and skip GONE children in
 * both, so both passes place children the same way. A change to one pass must be mirrored in the
 * other, or the laid-out rows will not match the measured height.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows of equal cells: as many cells of the item width as fit across,
 * with the leftover width shared evenly between them. Each row is as tall as its tallest child.
 */
public class SmartGridLayout extends ViewGroup {

    /**
     * Zero or negative means a single column.
     */
    private int itemWidth;

    public SmartGridLayout(Context context) {
        super(context);
    }

    public SmartGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the width each cell needs at least, in pixels.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        requestLayout();
    }

    private int getColumnCount(int width) {
        if (itemWidth <= 0) {
            return 1;
        }
        // Gives at least one column even when the width is smaller than one item; 1000 px with 300
        // px items gives 3.
        return Math.max(1, width / itemWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int columns = getColumnCount(width);
        // Integer division: 1000 / 3 gives 333-pixel cells, leaving 1 pixel unused at the right.
        int cellWidth = width / columns;
        int height = 0;
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child gets exactly the cell width and any height it wants, so row height comes
            // from the content.
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column++;
            // A full row adds its tallest child. For heights 40, 60, 50 then 30, 70 with 3
            // columns, the rows are 60 and 70, for a total of 130 before padding.
            if (column == columns) {
                height += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
        // Adds the last, partly filled row; it is 0 when the children filled the final row
        // exactly.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // Width is taken from the spec as it is, while height respects an AT_MOST or EXACTLY limit
        // through resolveSize.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int columns = getColumnCount(width);
        int cellWidth = width / columns;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are top-aligned in their row at their measured height, so shorter ones are
            // not stretched to the row height.
            child.layout(x, y, x + cellWidth, y + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column++;
            x += cellWidth;
            // Uses the same wrap rule as onMeasure, so the rows here stack to the height measured
            // there.
            if (column == columns) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
    }
}
