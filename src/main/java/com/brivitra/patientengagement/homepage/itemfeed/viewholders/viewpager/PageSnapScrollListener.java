package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.homepage.R;

/**
 * Listener for page scrolling.  Useful for the variable size pagination to make sure the page that should be displayed in the center
 *    IS displayed in the center.  This class only works in LinearLayoutManager and ONLY in Horizontal layout orientation.
 *    This is for pagination with variable sized views.
 *
 * USAGE: Simply create this class and attach to your RecyclerView like so
 *    recyclerView.addOnScrollListener(new PageSnapScrollListener(recyclerView, listener, availableItemWidth));
 */
public class PageSnapScrollListener extends RecyclerView.OnScrollListener {

    private RecyclerView recyclerView;
    private PageSelectionListener listener;
    /**
     * -1 means not measured yet; the width is read once on first use and never refreshed, so a
     * later resize keeps the old value.
     */
    private int cachedWidth = -1;
    private int itemWidth = 0;
    private int margin = 0;

    public PageSnapScrollListener(final RecyclerView rv,
                                  final PageSelectionListener pageSelectionListener,
                                  final int itemWidth) {
        recyclerView = rv;
        listener = pageSelectionListener;
        this.itemWidth = itemWidth;
        // The same margin is used as the gap between items in the page index arithmetic below.
        margin = recyclerView.getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView,
                                     final int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The cast throws ClassCastException for any layout manager that is not a
        // LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        if(layoutManager!=null){
           if(newState == RecyclerView.SCROLL_STATE_IDLE){
               //This setup will only works correctly on an extension of SCROLL_STATE_IDLE state
               //and with reliable recyclerview width.
               if (cachedWidth < 0) { cachedWidth = this.recyclerView.getWidth(); }
               
               //The horizontal scroll offset moves as we are
               //scrolling, thus we need the center of the screen it offsets
               int currentCenterOfScreen = this.recyclerView.computeHorizontalScrollOffset()
                                               + cachedWidth / 2;

               int margin = this.margin;
               // Page index of the item under the screen centre, counting each item as itemWidth
               // plus one margin. Example: cachedWidth 1000, scroll offset 800, itemWidth 600,
               // margin 20 gives centre 1300 and (1300 + 10) / 620 = 2. An itemWidth plus margin
               // of 0 divides by zero.
               int overMargin = (currentCenterOfScreen + margin / 2) / (itemWidth + margin);
               /*
                Seeking the item position related to the center of the screen and the margin narrowly" value,
                because sometimes the middle point goes theoretically over the visible item.
                Ex: If you have 2 items that take 1/2 of the screen and another item when scrolling driven to the middle (when you see 2 items simultaneously),
                the theoretical center of the screen will be directed to the next item
                relatively to the center of a coherent "theoretical position" of your carousel
                nevertheless you will still see the previous item into the layout. And it is in this case it is necessary to take a "narrow margin".
                */

                if(layoutManager instanceof LinearLayoutManagerWithSmoothScroller){
                    LinearLayoutManagerWithSmoothScroller linearLayout = (LinearLayoutManagerWithSmoothScroller) layoutManager;
                    // The first page has no item before it, so it snaps flush to the start.
                    if(overMargin ==0){
                        linearLayout.setPageOffset(0);
                    }else if(overMargin== layoutManager.getItemCount()-1){
                        // The last page is aligned to the right edge. If the list is already
                        // scrolled to its end, no further scroll or page callback happens. This
                        // also stops the idle callback from restarting a scroll that cannot move.
                        if(recyclerView.computeHorizontalScrollOffset()< (recyclerView.computeHorizontalScrollRange() - recyclerView.getWidth()))
                            linearLayout.setPageOffset((cachedWidth-this.itemWidth-margin));
                        else{
                            return;
                        }
                    }else{
                        // Middle pages are centred: half of the space left over beside one item
                        // plus margin. Example: (1000 - 600 - 20) / 2 = 190 px.
                        linearLayout.setPageOffset((cachedWidth-this.itemWidth-margin)/ 2);
                    }
                }
               // For right-to-left layouts the index is mirrored against the adapter count, so
               // index 0 becomes the last item. With a null adapter the index is used unmirrored.
               if(recyclerView.getContext().getResources().getBoolean(R.bool.wp_is_right_to_left) && recyclerView.getAdapter()!=null){
                   // This scroll ends in the idle state again, so this method runs once more after
                   // each snap; it then finds the same page and scrolls by roughly zero.
                   recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount()-1-overMargin);
                   listener.onPageSelected(recyclerView.getAdapter().getItemCount()-1-overMargin);
               }else{
                   recyclerView.smoothScrollToPosition(overMargin);
                   listener.onPageSelected(overMargin);
               }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            //This setup will only works correctly on an extension of SCROLL_STATE_IDLE state
            //and with reliable recyclerview width.
            if (cachedWidth < 0) {
                cachedWidth = this.recyclerView.getWidth();
            }

            //The horizontal scroll offset moves as we are
            //scrolling, thus we need the center of the screen it offsets
            int currentCenterOfScreen = this.recyclerView.computeHorizontalScrollOffset()
                    + cachedWidth / 2;

            int margin = this.margin;
            // Same centre-to-page arithmetic as in onScrollStateChanged, so the page reported
            // while dragging matches the one snapped to at idle.
            int index = (currentCenterOfScreen + margin / 2) / (itemWidth + margin);
            if(recyclerView.getContext().getResources().getBoolean(R.bool.wp_is_right_to_left) && recyclerView.getAdapter()!=null){
                // Runs on every scroll frame, so the listener gets repeated calls for the same
                // page and must cope with duplicates.
                listener.onPageSelected(recyclerView.getAdapter().getItemCount()-1-index);
            }else{
                listener.onPageSelected(index);
            }
        }
    }
}
