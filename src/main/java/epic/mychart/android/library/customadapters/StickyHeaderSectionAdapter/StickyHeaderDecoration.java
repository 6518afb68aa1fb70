/*
 * Draws the header of the section that owns the topmost visible row over the RecyclerView, and
 * pushes it up as the next section's rows arrive. On each draw pass it finds the row straddling
 * the top edge and maps it to a section index through the callbacks. It then gets, binds, measures
 * and lays out the header view. Finally it reports the drawn area through setPinnedHeader, or
 * calls hideHeader whenever no header is drawn.
 */
package epic.mychart.android.library.customadapters.StickyHeaderSectionAdapter;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    private StickyHeaderCallbacks callback;
    public StickyHeaderDecoration(StickyHeaderCallbacks callback) {
        this.callback = callback;
    }

    private View findHeaderView(int pos, RecyclerView parent) {
        if(callback == null)
            return null;

        View header = callback.createHeaderView(parent.getContext(), pos);
        if(header == null)
            return null;

        callback.bindHeaderView(header, pos);
        return header;
    }

    /**
     * Returns the first child that spans the top edge, with its top at or above 0 and its bottom
     * below it.
     */
    private View findPinnedChild(RecyclerView parent) {
        for(int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getTop() <= 0 && child.getBottom() > 0) return child;
        }
        return null;
    }

    /**
     * Any visible row of a later section counts, not only a header row; the one nearest the top
     * wins.
     */
    private View findNextHeader(RecyclerView parent, int currentHeaderPos) {
        if(callback == null)
            return null;

        View best = null;
        for(int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos == RecyclerView.NO_POSITION) continue;
            int hp = callback.getHeaderPositionFor(pos);
            if (hp != RecyclerView.NO_POSITION && hp > currentHeaderPos) {
                if (best == null || child.getTop() < best.getTop()) best = child;
            }
        }
        return best;
    }

    private void drawHeader(Canvas c, View header, int headerPosition) {
        c.save();
        // A zero translation draws the header at the top of the RecyclerView, and the full header
        // height is reported as the touch area.
        c.translate(0f, 0f);
        header.draw(c);
        c.restore();

        if(callback != null)
            callback.setPinnedHeader(headerPosition, header.getHeight(), header);
    }

    /**
     * Example: a 60-pixel header with the next section's row at top 40 gives translation -20. The
     * header is drawn from -20 to 40, and pinnedTop 40 limits the touch area to the visible part.
     */
    private void drawPushedHeader(Canvas c, View child, View nextHeader, int headerPosition) {
        int translation = nextHeader.getTop() - child.getHeight();
        c.save();
        c.translate(0f, translation);
        child.draw(c);
        c.restore();

        if(callback != null)
            callback.setPinnedHeader(headerPosition, child.getHeight() + translation, child);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if(callback == null)
            return;

        View pinned = findPinnedChild(parent);
        if(pinned == null) {
            callback.hideHeader();
            return;
        }

        int adapterPos = parent.getChildAdapterPosition(pinned);
        if(adapterPos == RecyclerView.NO_POSITION) {
            callback.hideHeader();
            return;
        }

        int headerPos = callback.getHeaderPositionFor(adapterPos);
        if(headerPos == RecyclerView.NO_POSITION) {
            callback.hideHeader();
            return;
        }

        // Sections without headers show nothing pinned.
        if(!callback.isHeaderPosition(headerPos)) {
            callback.hideHeader();
            return;
        }

        View header = findHeaderView(headerPos, parent);
        if(header == null) {
            callback.hideHeader();
            return;
        }

        measureHeader(parent, header);

        View nextHeader = findNextHeader(parent, headerPos);

        // no next header in view
        if(nextHeader == null) {
            drawHeader(c, header, headerPos);
            return;
        }

        // pushed header
        if (header.getBottom() > nextHeader.getTop()) {
            drawPushedHeader(c, header, nextHeader, headerPos);
            return;
        }

        drawHeader(c, header, headerPos);
    }

    /**
     * Width is fixed to the parent's width and height is left open, both less the parent's
     * padding. Missing layout params default to match-parent width and wrap-content height. Laying
     * the header out at 0,0 is what lets onDrawOver compare its bottom with other rows' tops.
     */
    private void measureHeader(RecyclerView parent, View header) {
        int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        if (header.getLayoutParams() == null)
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int childWidth = ViewGroup.getChildMeasureSpec(width, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(height, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
        header.measure(childWidth, childHeight);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }
}
