/*
 * Drives page-by-page loading for a RecyclerView. The scroll base class calls onLoadMore, which
 * skips the first trigger and then calls loadMoreData. That method builds a request through the
 * listener's data helper, with callbacks that toggle the loading flag, add or remove a trailing
 * loading cell, and on success store hasMore, key and oldestLoadDate before appending or replacing
 * adapter items. The LazyLoadListener supplies every UI object, the request and the reading of
 * responses, so this class keeps only the paging state. resetState returns that state to its
 * defaults, and copy carries it to a new instance.
 */
package edu.alrizo.alrizo.control;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.Log;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.model.response.patient.LazyLoadResponse;

import java.util.List;

/**
 * This is the scroll listener that is used at Recycler View to handle pagination.
 */
public class LazyLoadScrollListener<T extends MobileResponse> extends EndlessRecyclerViewScrollListener {

    /**
     * <p>Listener to interact with and modify data on the UI */
    public interface LazyLoadListener<R extends BaseRequest, T extends MobileResponse, C extends BaseCell> {
        boolean isValidAuthentication();
        DataHelper onGetDataHelper(R request, WebServiceRequestListener listener);
        BaseRequest onGetRequest();
        @Nullable String onGetLoadKey(T response);
        @Nullable List<C> onGetNewAdapterItems(T response);
        RecyclerViewAdapter onGetAdapter();
        List<C> onGetAdapterItems();
        C onGetLoadingCell();
        RecyclerView onGetRecyclerView();
        /**
         * onLoadMore calls this with a null response, so implementations must return an answer
         * without dereferencing the response.
         */
        boolean onGetHasMore(T response);
        @Nullable String onGetOldestLoadedDate(T response);
        SwipeToRefreshLayout onGetSwipeToRefreshLayout();
        void setIsLoading(boolean isLoading);
        void getOnRequestStarted();
        void getOnRequestEnded();
        boolean getIsLoading();
        boolean getIsSearching();
        void onSetupErrorInformation();
        void onFilterList();
        void onLazyLoadRequestSuccess(T response);
        void onLazyLoadRequestSucessUpdate(T response);
        boolean shouldReloadAllItems();
    }
    /**
     * Whether this is the initial load request on opening the recycler view
     */
    public boolean initialLoad = true;
    /**
     * Listener to interact with and modify data on the UI
     */
    @NonNull
    public final LazyLoadListener listener;
    /**
     * Whether there is another page of items to load. Updated from response
     */
    public boolean hasMore = false;
    /**
     * Starting key; resetState puts key back to this value.
     */
    public final String defaultKey = "lazy";
    /**
     * Key to load additional data
     */
    public String key = defaultKey;
    /**
     * Oldest date the last time we loaded data.  This is a sign for where we left off on our pages
     * Get this from our response.
     */
    public String oldestLoadDate;
    
    /**
     * No visibleThreshold is passed here, so the base class decides it; copy builds its new
     * instance through this constructor.
     */
    public LazyLoadScrollListener(LinearLayoutManager layoutManager, @NonNull LazyLoadListener listener) {
        super(layoutManager);
        this.listener = listener;
    }
    
    public LazyLoadScrollListener(LinearLayoutManager layoutManager, int visibleThreshold, @NonNull LazyLoadListener listener) {
        super(layoutManager, visibleThreshold);
        this.listener = listener;
    }
    
    public String getKey() {
        return key;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    public String getOldestLoadDate() {
        return oldestLoadDate;
    }
    
    public void setOldestLoadDate(String oldestLoadDate) {
        this.oldestLoadDate = oldestLoadDate;
    }
    
    public boolean isHasMore() {
        return hasMore;
    }
    
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
    
    public boolean isInitialLoad() {
        return initialLoad;
    }
    
    public void setInitialLoad(boolean initialLoad) {
        this.initialLoad = initialLoad;
    }
    
    /**
     * Appends a loading cell to a non-empty adapter whose last cell is not already a loading cell
     */
    public final synchronized void addLoadingCell() {
        // Returns quietly when there is no listener, adapter or item list to change.
        if(listener ==null || listener.onGetAdapter()==null || listener.onGetAdapter().getItems() == null)
            return;
        // This is the index of the last cell, or -1 for an empty adapter, so nothing is appended
        // to an empty list. With 5 items, index 4 is checked and the loading cell goes in at
        // position 5, so repeated calls never stack two loading cells at the end.
        int adapterCount = listener.onGetAdapter().getItemCount()-1;
        if(adapterCount >= 0 && ((BaseCell)listener.onGetAdapter().getItem(adapterCount)).getCellType()!= CellType.LAZY_LOADING)
            listener.onGetAdapter().addItem(listener.onGetAdapter().getItemCount(), listener.onGetLoadingCell());
    }
    
    /**
     * Removes the last cell of the adapter if it is a loading cell
     */
    public final synchronized void removeLastLoadingCell() {
        if(listener ==null || listener.onGetAdapter()==null || listener.onGetAdapter().getItems() == null)
            return;
        int adapterCount = listener.onGetAdapter().getItemCount()-1;
        // Only the very last cell is inspected, so a loading cell elsewhere in the list stays;
        // removeAllLoadingCells clears those.
        if(adapterCount>=0 && ((BaseCell)listener.onGetAdapter().getItem(adapterCount)).getCellType()== CellType.LAZY_LOADING)
            listener.onGetAdapter().removeItem(adapterCount);
    }
    
    /**
     * Removes the loading cells from the adapter
     */
    public final synchronized void removeAllLoadingCells() {
        if(listener ==null || listener.onGetAdapter()==null || listener.onGetAdapter().getItems() == null)
            return;
        
        // The loop runs from the last index down, so removals inside the loop never shift items
        // that are still to be checked.
        int adapterCount = listener.onGetAdapter().getItemCount();
        
        for(int count = adapterCount - 1; count >= 0; count--) {
            // Null items are skipped before the cast, and every loading cell is removed, not only
            // a trailing one.
            if(listener.onGetAdapter().getItem(count) != null && ((BaseCell)listener.onGetAdapter().getItem(count)).getCellType()== CellType.LAZY_LOADING)
                listener.onGetAdapter().removeItem(count);
        }
    }
    
    /**
     * Clean up the list to remove lazy load cells and add a reloader if there was an error
     * @param wasError Whether there was an error while loading items
     */
    public synchronized void cleanupList(boolean wasError) {
        //Remove all lazy cells
        removeAllLoadingCells();
        //If there was an error, add back a lazy cell to reload
        if(wasError)
            addLoadingCell();
    }
    
    /**
     * Builds a listener for a new layout manager and listener that resumes where this one left
     * off, carrying over initialLoad, hasMore, oldestLoadDate and key; no visibleThreshold is
     * passed on.
     */
    public LazyLoadScrollListener copy(LinearLayoutManager layoutManager, LazyLoadListener listener) {
        LazyLoadScrollListener copy = new LazyLoadScrollListener(layoutManager, listener);
        copy.setInitialLoad(isInitialLoad());
        copy.setHasMore(isHasMore());
        copy.setOldestLoadDate(getOldestLoadDate());
        copy.setKey(getKey());
        return copy;
    }
    
    /** Appends new items to the adapter item list and notifies the adapter of the inserted range
     *
     * @param response object being inserted
     * @param items being inserted
     */
    public final void insertItems(T response, @NonNull List items){
        
        if(listener.onGetAdapterItems() != null){
            // The added count comes from the size change rather than items.size(), so the notified
            // range matches what addAll actually appended. With 10 existing and 5 new items, the
            // adapter gets notifyItemRangeInserted(10, 5).
            int oldItemSize = listener.onGetAdapterItems().size();
            listener.onGetAdapterItems().addAll(items);
            int itemsAdded = listener.onGetAdapterItems().size()- oldItemSize;
            Log.d("LAZY LOAD", "Inserted cells # :"+itemsAdded + " expected # :"+items.size()+" total adapter# :"+ listener.onGetAdapterItems().size());
            // When nothing was added or there is no adapter, no notification is sent, though the
            // listener's list may still hold the appended items.
            if(itemsAdded > 0 && listener.onGetAdapter() != null) {
                listener.onGetAdapter().setItems(listener.onGetAdapterItems());
                listener.onGetAdapter().setDataFound(true);
                listener.onGetAdapter().setDataLoaded(true);
                listener.onGetAdapter().notifyItemRangeInserted(oldItemSize, itemsAdded);
            }
        }
    }
    
    /**
     * Load more data.
     */
    public void loadMoreData() {
        // Ignores the call while a request is running, so repeated scroll events cannot start
        // overlapping requests.
        if (listener.getIsLoading()) return;
        // Without valid authentication no request is made. A search view is switched to a loaded,
        // no-data state, and the loading flag and request-ended hook are set as if a request had
        // just ended.
        if (!listener.isValidAuthentication()) {
            if(listener.getIsSearching()) {
                listener.onSetupErrorInformation();
                listener.onGetAdapter().setDataLoaded(true);
                listener.onGetAdapter().setDataFound(false);
                listener.onGetAdapter().notifyDataSetChanged();
            }
            loadFailed();
            listener.setIsLoading(false);
            listener.getOnRequestEnded();
            return;
        }
        // Each call builds a new data helper for the listener's current request; the anonymous
        // callbacks below are where the paging state is updated from a response.
        DataHelper helper = listener.onGetDataHelper(listener.onGetRequest(),
                new WebServiceRequestListener<T>() {
                    @Override
                    public void onRequestCancelled() {
                        // A cancelled request goes through the failure path with no response.
                        onRequestFailure(null);
                    }
                    
                    @Override
                    public void onRequestEnded() {
                        // Clears the loading flag that onRequestStarted set, which lets
                        // loadMoreData start another request.
                        listener.setIsLoading(false);
                        listener.getOnRequestEnded();
                    }
                    
                    @Override
                    public void onRequestFailure(T response) {
                        // Posting to the RecyclerView runs the removal later on the UI message
                        // queue instead of inside this callback.
                        listener.onGetRecyclerView().post(this::removeLoadingCell);
                        if(listener.getIsSearching()) {
                            listener.onSetupErrorInformation();
                            listener.onGetAdapter().setDataLoaded(true);
                            listener.onGetAdapter().setDataFound(false);
                            listener.onGetAdapter().notifyDataSetChanged();
                        }
                        loadFailed();
                    }
                    
                    @Override
                    public void onRequestStarted() {
                        listener.setIsLoading(true);
                        listener.getOnRequestStarted();
                        // While searching, the list is shown as not loaded and empty,
                        // swipe-to-refresh is disabled and stopped, and no loading cell is added.
                        if(listener.getIsSearching()){
                            listener.onSetupErrorInformation();
                            listener.onGetAdapter().setDataFound(false);
                            listener.onGetAdapter().setDataLoaded(false);
                            listener.onGetAdapter().notifyDataSetChanged();
                            if(listener.onGetSwipeToRefreshLayout()!=null){
                                listener.onGetSwipeToRefreshLayout().setEnabled(false);
                                listener.onGetSwipeToRefreshLayout().setRefreshing(false);
                            }
                            return;
                        }
                        if(listener!=null && listener.onGetAdapter() != null){
                            // A loading cell is posted only when the list is non-empty and does
                            // not already end in one, which is the same check addLoadingCell
                            // makes.
                            int adapterCount = listener.onGetAdapter().getItems().size()-1;
                            if(adapterCount>=0 && ((BaseCell)listener.onGetAdapter().getItems().get(adapterCount)).getCellType()!=CellType.LAZY_LOADING){
                                listener.onGetRecyclerView().post(this::addLoadingCell);
                            }
                        }
                    }
                    
                    @Override
                    public void onRequestSuccess(T response) {
                        // The trailing loading cell is removed first, so it is neither counted in
                        // the sizes below nor left under new items. A null response still gets
                        // this removal but changes no state.
                        removeLoadingCell();
                        
                        if (response == null) {
                            return;
                        }
                        // These three fields are the paging position, read back through isHasMore,
                        // getKey and getOldestLoadDate.
                        hasMore = listener.onGetHasMore(response);
                        key = listener.onGetLoadKey(response);
                        oldestLoadDate = listener.onGetOldestLoadedDate(response);
                        Log.d("LAZY LOAD", "OnRequestSuccess next key : " + key);
                        listener.onLazyLoadRequestSuccess(response);
                        listener.onLazyLoadRequestSucessUpdate(response);
                        // In search mode, items are not inserted here; onFilterList handles the
                        // list instead.
                        if(listener.getIsSearching()) {
                            listener.onFilterList();
                        }else {
                            // This is the last index of the list before any reload, used as the
                            // scroll target when every item is reloaded.
                            int oldListSize = listener.onGetAdapterItems().size()-1;
                            List items = listener.onGetNewAdapterItems(response);
                            if (listener.shouldReloadAllItems()){
                                replaceAdapterItems();
                                // The scroll target is clamped to the new last index. With 20 old
                                // items (index 19) and a reloaded list of 15, the view scrolls to
                                // 14.
                                if(oldListSize > (listener.onGetAdapterItems().size()-1))
                                    oldListSize = (listener.onGetAdapterItems().size()-1);
                                if(layoutManager != null)
                                    layoutManager.scrollToPosition(oldListSize);
                            } else if (items != null) {
                                // Appends only when the listener returned new items; a null list
                                // leaves the adapter unchanged.
                                insertItems(response, items);
                            }
                            Log.d("LAZY LOAD", "OnRequestSuccess adapter item # :"+ listener.onGetAdapterItems().size());
                        }
                    }
                    
                    // These named wrappers let the outer methods be used as method references with
                    // post.
                    public final void addLoadingCell() {
                        LazyLoadScrollListener.this.addLoadingCell();
                    }
                    
                    public final void removeLoadingCell() {
                        LazyLoadScrollListener.this.removeLastLoadingCell();
                    }
                });
        
        // Starts the request; the callbacks above run as the helper reports its progress.
        helper.attemptRequest();
    }
    
    /**
     * Hands the listener's whole list to the adapter and redraws everything, unlike insertItems,
     * which notifies only the new range.
     */
    public final void replaceAdapterItems() {
        if(listener.onGetAdapterItems() != null  && listener.onGetAdapter() != null){
            listener.onGetAdapter().setItems(listener.onGetAdapterItems());
            listener.onGetAdapter().setDataFound(true);
            listener.onGetAdapter().setDataLoaded(true);
            listener.onGetAdapter().notifyDataSetChanged();
        }
    }
    
    @Override
    public void resetState() {
        // Returns to first-page state: no further pages known, the default key, an empty oldest
        // date, and the first load trigger to be skipped again.
        hasMore = false;
        key = defaultKey;
        oldestLoadDate = "";
        initialLoad = true;
        super.resetState();
    }
    /**
     * Restores the paging position from a saved response without touching initialLoad or calling
     * the base reset.
     */
    public void resetState(@NonNull LazyLoadResponse lazyResponse) {
        key = lazyResponse.getLoadKey();
        hasMore = lazyResponse.isHasMore();
        oldestLoadDate = lazyResponse.getOldestLoadDate();
    }
    
    /**
     * Loads the next page unless this is the initial load or a search or load is in progress
     */
    @Override
    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
        // The listener is asked with a null response, so the decision comes from its own state
        // rather than this class's hasMore field.
        if (listener.onGetHasMore(null)) {
            // The first trigger after creation or resetState only clears the flag and loads
            // nothing.
            if (initialLoad) {
                initialLoad = false;
                return;
            }
            // This guard adds a search check on top of loadMoreData's own loading check.
            if(!listener.getIsSearching() && !listener.getIsLoading())
                loadMoreData();
        }
    }
}
