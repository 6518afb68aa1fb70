package edu.alrizo.alrizo.control;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Handles determining whether more items need to be added to a RecyclerView when the user scrolls downward
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Held as a LinearLayoutManager because onScrolled relies on findLastVisibleItemPosition;
     * GridLayoutManager is a subclass, so grids work too.
     */
    protected final LinearLayoutManager layoutManager;
    public int visibleThreshold = DEFAULT_VISIBLE_THRESHOLD;
    public int currentPage = 0;
    public int previousTotalItemCount = 0;
    /**
     * Starts true so the first scroll only records the initial item count and does not request a
     * page before any items have arrived.
     */
    public boolean loading = true;
    public static final int DEFAULT_VISIBLE_THRESHOLD = 5;


    /**
     * Constructor for the EndlessRecyclerViewScrollListener that allows a layoutManager to be defined for example a GridView
     * that has a different visibleThreshold based on the row size
     * @param layoutManager the layout manager type
     * @param visibleThreshold the rows at the bottom of the view
     */
    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager, int visibleThreshold) {
        this.layoutManager = layoutManager;

        if (layoutManager instanceof GridLayoutManager) {
            // For grids the threshold is given in rows and converted to items, e.g. 5 rows with 3
            // spans gives 15 items.
            visibleThreshold *= ((GridLayoutManager) layoutManager).getSpanCount();
        }

        this.visibleThreshold = visibleThreshold;
    }


    /**
     * Constructor for the EndlessRecyclerViewScrollListener
     * @param layoutManager the layout manager type
     */
    public EndlessRecyclerViewScrollListener(RecyclerView.LayoutManager layoutManager) {

        // The cast throws ClassCastException for any layout manager that is not a
        // LinearLayoutManager or a subclass of it.
        this((LinearLayoutManager)layoutManager, DEFAULT_VISIBLE_THRESHOLD);

    }


    /**
     * Sets the previous total item count and resets the values when there are no
     * results being displayed
     */
    public final void setPreviousTotalItemCount(int setPrevious) {

        previousTotalItemCount = setPrevious;

        // A count of zero means the list was cleared, so loading is set to true and the next
        // nonzero count is taken as the new baseline rather than as a finished page.
        if (previousTotalItemCount == 0) {
            loading = true;
        }

    }


    /**
     * Returns the last viewable set of items
     * @param lastVisibleItemPositions the view positions
     * @return the last visible view
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {

        // An empty array yields 0 rather than throwing.
        if (lastVisibleItemPositions.length == 0) {
            return 0;
        }

        // Returns the largest position, which is the lowest item on screen when each span reports
        // its own last position.
        int maxSize = lastVisibleItemPositions[0];
        for (int i = 1; i < lastVisibleItemPositions.length; i++) {
            if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }

        return maxSize;
    }


    /**
     * Called when new items have been added so the RecyclerView can load
     * @param page the current page
     * @param totalItemsCount the total number of items
     * @param view the recycler view
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);


    /**
     * Allows the logic to handle loading
     * @param recyclerView the view to load
     * @param dx the horizontal scroll amount
     * @param dy the vertical scroll amount
     */
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // If total items is less than the previous then we need to estimate what the
        // previous value should be since a change to the data set has occurred
        if (totalItemCount < previousTotalItemCount) {
            // A shrunken data set lowers the baseline so the growth check below can succeed again;
            // a drop to zero also sets loading back to true.
            setPreviousTotalItemCount(totalItemCount);
        }

        // Check to make sure loading is finished
        if (loading && totalItemCount > previousTotalItemCount) {
            // Loading ends only when the item count grows past the baseline, so a page that adds
            // nothing keeps loading true until loadFailed or resetState is called.
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Last visible position
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, recyclerView);
            // Set after onLoadMore so that repeated scroll events wait for the new items instead
            // of requesting the same page again.
            loading = true;
        }

    }

    /**
     * Resets the state of the listener, call when refreshing the list
     */
    public void resetState() {
        // Clears the item count, marks loading and returns currentPage to its starting value.
        currentPage = 0;
        setPreviousTotalItemCount(0);
    }

    /**
     * If the loading fails set loading to false
     */
    public void loadFailed() {
        // Allows the next scroll near the end to retry, since the item count did not grow.
        loading = false;
    }

}
