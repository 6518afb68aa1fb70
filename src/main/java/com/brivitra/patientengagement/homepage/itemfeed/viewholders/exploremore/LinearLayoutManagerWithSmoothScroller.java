package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link LinearLayoutManager} for {@link RecyclerView} that provides a smooth scrolling offset to ensure
 * each item is scrolled to with the configured offset applied.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager
{
    /**
     * Holds the scroller started most recently, so setOffset can also update a scroll already in
     * flight. It stays null until the first smoothScrollToPosition call.
     */
    public OffsetSmoothScroller m_scroller;
    public int m_offset = 0;

    /**
     * Constructor for {@link LinearLayoutManagerWithSmoothScroller}
     *
     * @param context The context to create the smooth scroller with.
     * @param orientation The orientation of the layout manager.
     * @param reverseLayout Whether the layout manager should be in reverse layout.
     */
    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout)
    {
        super(context, orientation, reverseLayout);
    }

    /**
     * Sets the calculated offset that ensures each item is scrolled to properly.
     *
     * @param newOffset The new calculated offset.
     */
    public void setOffset(int newOffset)
    {
        // Stored so that every scroller created later starts with this offset.
        m_offset = newOffset;

        if (m_scroller != null)
        {
            m_scroller.setDtOffset(newOffset);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        // A new scroller is made on each call, so each one carries the current offset and its own
        // target position.
        m_scroller = new OffsetSmoothScroller(recyclerView.getContext());
        m_scroller.setDtOffset(m_offset);
        m_scroller.setTargetPosition(position);
        startSmoothScroll(m_scroller);
    }

    public class OffsetSmoothScroller extends LinearSmoothScroller
    {
        public int dtOffset = 0;

        public OffsetSmoothScroller(Context context)
        {
            super(context);
        }

        @Override
        public int getHorizontalSnapPreference()
        {
            // Horizontal scrolls always align the item's start with the list's start, before the
            // offset is applied.
            return SNAP_TO_START;
        }

        // Shifts the view's start by the offset so the item settles that far from the edge.
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference)
        {
            // Example: with viewStart 100, boxStart 0 and dtOffset 16, start-snapping yields -(100
            // - 16) = -84. The item therefore comes to rest 16 pixels from the edge, not at 0.
            return super.calculateDtToFit(viewStart - dtOffset, viewEnd, boxStart, boxEnd, snapPreference);
        }

        void setDtOffset(int newOffset)
        {
            dtOffset = newOffset;
        }
    }
}
