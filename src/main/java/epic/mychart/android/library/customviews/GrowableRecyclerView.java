package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that notifies implementers through PagingListener as it is scrolled and when more content is needed.
 */
@SuppressWarnings("unused")
public class GrowableRecyclerView extends RecyclerView {
    private Context context;
    private LinearLayoutManager layoutManager;
    private PagingListener pagingListener;

    /**
     * Loading starts when the last visible item is within 5 items of the end, e.g. first visible
     * 10, 8 visible and 23 items in total gives 10 + 8 + 5 = 23, which is at least 23.
     */
    private final int loadThreshold = 5;
    private int firstVisiblePosition;
    private int visibleCount;
    private int totalItemCount;

    // In order to only trigger one refresh instance, with the new content added, we listen for the first item refresh, then stop listening
    private int previousTotal = 0;
    private boolean readyToLoad = true;

    /**
     * Listener to provide notifications when GrowableRecyclerView requires a paging action.
     */
    public interface PagingListener {
        /**
         * Notifies the listener that the first visible item is no longer the first item of the RecyclerView.
         */
        void onScrolledAwayFromTop();

        /**
         * Notifies the listener that more content should be loaded.
         */
        void onLoadMore();

        /**
         * Notifies the listener that the user has scrolled to the top of the RecyclerView, and appropriate state tracking should be reset.
         */
        void onScrolledToTop();
    }

    public GrowableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupScrollListener();
    }

    public GrowableRecyclerView(Context context) {
        super(context);
        this.context = context;
        setupScrollListener();
    }

    public GrowableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupScrollListener();
    }

    private void setupScrollListener(){
        // Every constructor installs this LinearLayoutManager, and the scroll logic casts nothing,
        // so it relies on the layout manager not being replaced.
        layoutManager = new LinearLayoutManager(context);
        this.setLayoutManager(layoutManager);
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // With no paging listener, no positions are tracked and no load state changes.
                if (pagingListener != null) {
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // One of the two top callbacks fires on every scroll event, not only when the
                    // position crosses the top.
                    if (firstVisiblePosition == 0) {
                        pagingListener.onScrolledToTop();
                    } else {
                        pagingListener.onScrolledAwayFromTop();
                    }




                    // Load checks run only when scrolling down.
                    if (dy > 0) {
                        visibleCount = recyclerView.getChildCount();
                        totalItemCount = layoutManager.getItemCount();

                        if (readyToLoad) {
                            int currentTotal = totalItemCount;
                            // Once the item count has grown since the last load, loading is armed
                            // again by clearing readyToLoad and remembering the new count.
                            if (currentTotal > previousTotal) {
                                readyToLoad = false;
                                previousTotal = currentTotal;
                            }
                        }

                        // After a load request, readyToLoad is true, so no further request fires
                        // until the item count grows past previousTotal.
                        if (!readyToLoad && (firstVisiblePosition + visibleCount + loadThreshold) >= totalItemCount) {
                            pagingListener.onLoadMore();
                            readyToLoad = true;
                        }
                    }

                }
            }
        });
    }

    /**
     * Sets the PagingListener to be notified as the RecyclerView is scrolled.
     *
     * @param pagingListener listener to be notified
     */
    public void setPagingListener(PagingListener pagingListener) {
        this.pagingListener = pagingListener;
    }

    /**
     * Resets the tracked RecyclerView load state. Should only be used before new content is added to the RecyclerView.
     */
    public void resetLoadState() {
        // Setting the previous count to 0 lets the next downward scroll with any items re-arm
        // loading.
        previousTotal = 0;
        readyToLoad = true;
    }

    public static class ContentViewHolder extends ViewHolder {
        public ContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
