package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This class is an extension of the Android LinearLayoutManager and adds the ability to add a pageOffset when scrolling
 * to an item.  This is only added to this function smoothScrollToPosition.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    /**
     * Kept so a later setPageOffset can reach the scroller started by the most recent
     * smoothScrollToPosition; it stays null until the first smooth scroll.
     */
    private OffsetSmoothScroller smoothScroller;
    private int pageOffset = 0;

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Set the pageOffset which will be applied during smoothScrollToPosition
     */
    @SuppressWarnings("WeakerAccess")
    public void setPageOffset(final int offset) {
        // Stored first so the next smoothScrollToPosition picks it up even when no scroller exists
        // yet.
        pageOffset = offset;
        if (smoothScroller != null) {
            // Also updates the scroller already in flight, so the new offset takes effect on its
            // remaining distance calculations.
            OffsetSmoothScroller.applyOffset(smoothScroller, offset);
        }
    }

    @Override
    public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        // A fresh scroller is created for each call because a started smooth scroller targets one
        // position; the field keeps the latest one for setPageOffset.
        smoothScroller = new OffsetSmoothScroller(recyclerView.getContext());
        // The offset must be applied before startSmoothScroll, because distance calculations begin
        // once scrolling starts.
        OffsetSmoothScroller.applyOffset(smoothScroller, pageOffset);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * This class is an extension of the Android LinearSmoothScroller and adds the ability to add an offset when scrolling.
     */
    public static class OffsetSmoothScroller extends LinearSmoothScroller {

        private int offset = 0;

        private OffsetSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Sets the offset applied when computing the scroll distance.
         * @param smoothScroller Instance of an OffsetSmoothScroller.
         * @param offset Number of pixels to set the offset.
         */
        public static void applyOffset(final OffsetSmoothScroller smoothScroller, final int offset) {
            // Direct field write on the given instance; a null smoothScroller throws
            // NullPointerException.
            smoothScroller.offset = offset;
        }

        /**
         *
         * @param viewStart start point of view being targeted (in pixel)
         * @param viewEnd end point of view being targeted (in pixel)
         * @param boxStart start of the container view (RecyclerView)
         * @param boxEnd end of the container view (RecyclerView)
         * @param snapPreference
         * @return pixelsToScroll
         */
        @Override
        public int calculateDtToFit(final int viewStart, final int viewEnd, final int boxStart, final int boxEnd, final int snapPreference) {
            // Shifting viewStart back by offset pixels stops the target that many pixels short of
            // the start edge. For example, with offset 40 and SNAP_TO_START, a view at 300 scrolls
            // 260 instead of 300, leaving a 40 px gap before it. viewEnd is left unchanged, so
            // only start snapping is affected.
            return super.calculateDtToFit(viewStart - offset, viewEnd, boxStart, boxEnd, snapPreference);
        }

        /**
         * Snaps the target view to the start of the container.
         * @return the horizontal snap preference
         */
        @Override
        public int getHorizontalSnapPreference() {
            // Start snapping is what makes the offset in calculateDtToFit act as a left gap for
            // horizontal scrolls.
            return  SNAP_TO_START;
        }
    }
}
