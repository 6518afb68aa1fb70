/*
 * Runs a paged patient list by answering callbacks from a LazyLoadScrollListener. The scroll
 * listener asks this class for requests, data helpers, the loading cell and the item list, and
 * reads paging state (hasMore, loadKey, oldest date) from each response. A pluggable
 * PatientLazyLoadFragmentListener supplies the response class, request URL, cells built from a
 * response, cells by type and error setup. Without that listener, requests use an empty URL and
 * the base LazyLoadResponse class, and responses add no cells. setupLazyLoad must run after the
 * RecyclerView has a LinearLayoutManager and before loadData or onRequestSuccess, because both
 * call scrollListener without a null check.
 */
package edu.alrizo.alrizo.fragment.patient;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.request.BaseRequest;
import edu.alrizo.library.utility.Log;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.control.LazyLoadScrollListener;
import edu.alrizo.alrizo.control.SwipeToRefreshLayout;
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;
import edu.alrizo.alrizo.model.request.patient.LazyLoadRequest;
import edu.alrizo.alrizo.model.response.patient.LazyLoadResponse;

import java.util.ArrayList;
import java.util.List;

public class BasePatientLazyLoadFragment<T extends LazyLoadResponse<?>, C extends BaseCell, R extends LazyLoadRequest> extends BaseAuthenticatedPatientFragment<T> implements LazyLoadScrollListener.LazyLoadListener<R, T, C> {

    /**
     * Created or replaced only by setupLazyLoad.
     */
    public LazyLoadScrollListener<T> scrollListener;
    /**
     * Backing list handed to the scroll listener through onGetAdapterItems; onResume compares its
     * size around cleanupList to decide whether the adapter needs the list again.
     */
    public List<C> cells = new ArrayList<>();
    public boolean loading = false;
    public boolean hasMore = false;
    /**
     * Key sent with the next request; loadData resets it, and each response overwrites it.
     */
    public String loadKey = "";

    public PatientLazyLoadFragmentListener listener;

    @Override
    public void onLazyLoadRequestSuccess(T response) {

    }

    @Override
    public void onLazyLoadRequestSucessUpdate(T response) {

    }

    @Override
    public DataHelper onGetDataHelper(LazyLoadRequest request, WebServiceRequestListener listener) {
        return createDataHelper(request, listener);
    }

    @Override
    public boolean onGetHasMore(T response) {

        // A null response keeps the last known value, so paging state survives a failed or empty
        // reply.
        if (response == null) {
            return hasMore;
        }

        hasMore = response.isHasMore();
        return hasMore;
    }

    @Override
    public String onGetLoadKey(T response) {

        // Stored so that onGetRequest sends the response's key with the following page request.
        loadKey = response.getLoadKey();
        return loadKey;
    }

    @Override
    public List<C> onGetNewAdapterItems(T response) {

        List<C> newCells;

        // With no listener an empty list is returned, so the response appends nothing.
        if (listener != null) {
            newCells = listener.onGetAdaperItems(response);
        } else {
            newCells = new ArrayList<>();
        }

        Log.d("LAZY LOAD", "New Cells from Response # :" + newCells.size());

        return newCells;
    }

    @Override
    public String onGetOldestLoadedDate(T response) {

        return response.getOldestLoadDate();
    }

    @Override
    public void onRequestSuccess(T response) {

        super.onRequestSuccess(response);

        if (response == null) {
            return;
        }

        // The scroll listener's own state is reset from this response before the fragment copies
        // hasMore and loadKey.
        scrollListener.resetState(response);

        hasMore = response.isHasMore();
        loadKey = response.getLoadKey();
    }

    /**
     * The response class comes from the fragment's listener if set, else LazyLoadResponse; the
     * listener parameter here is the web-service callback, not the field. Credentials, token and
     * device id come from the authenticated base fragment.
     */
    private DataHelper createDataHelper(LazyLoadRequest request, WebServiceRequestListener listener) {

        return new DataHelper<>(getActivity(), this.listener != null ? this.listener.onGetResponseClass() : LazyLoadResponse.class, request, listener, getUserName(), getPassword(), getAzureAccessToken(), getDeviceId());
    }

    @Override
    public boolean getIsLoading() {
        return loading;
    }

    @Override
    public boolean getIsSearching() {
        return false;
    }

    @Override
    public void getOnRequestEnded() {

    }

    @Override
    public void getOnRequestStarted() {

    }

    public final LazyLoadRequest createLazyLoadRequest(String loadKey) {

        // Needs a current identity and patient, which isValidAuthentication checks in loadData;
        // the URL is empty without a listener.
        return new LazyLoadRequest("MyAlriZo", getCurrentIdentity().getSessionId(), getCurrentPatient().getId(), listener != null ? listener.onGetRequestUrl() : "", loadKey);
    }

    @Override
    public boolean isValidAuthentication() {

        return getCurrentIdentity() != null && getCurrentPatient() != null;
    }

    @Override
    public void loadData() {

        if (isValidAuthentication()) {
            // Resetting the key means a reload doesn't continue from the last page's key.
            loadKey = "Lazy";
            request = onGetRequest();
            scrollListener.setInitialLoad(false);
            // The cast holds because onGetRequest builds its request through
            // createLazyLoadRequest.
            dataHelper = createDataHelper((LazyLoadRequest) request, this);
        }
    }

    @Override
    public void onFilterList() {

    }

    @Override
    public RecyclerViewAdapter onGetAdapter() {
        return adapter;
    }

    @Override
    public List<C> onGetAdapterItems() {
        return cells;
    }

    @Override
    public C onGetLoadingCell() {

        if (listener != null) {
            // Unchecked cast: the listener must return a cell of this fragment's cell type; null
            // without a listener.
            return (C) listener.onGetCellForType(CellType.LAZY_LOADING);
        }

        return null;
    }

    @Override
    public RecyclerView onGetRecyclerView() {
        return recyclerView;
    }

    @Override
    public BaseRequest onGetRequest() {
        Log.d("LAZY LOAD","OnGetRequest loadKey : "+ loadKey);
        return createLazyLoadRequest(loadKey);
    }

    @Override
    public SwipeToRefreshLayout onGetSwipeToRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    public void onResume() {


        //  Clean up the lazy load list
        if (scrollListener != null && cells != null && cells.size() > 1) {

            // Runs only with more than one cell; the adapter is refreshed only when cleanupList
            // changed the count.
            int preCleanupCount = cells.size();

            scrollListener.cleanupList(loading);

            if (preCleanupCount != cells.size()) {
                adapter.setItems(cells);
            }
        }

        super.onResume();
    }

    @Override
    public void onSetupErrorInformation() {

        if (listener != null) {
            listener.onSetupError();
        }
    }

    @Override
    public void setIsLoading(boolean isLoading) {

        this.loading = isLoading;
    }

    @Override
    public boolean shouldReloadAllItems() {
        return false;
    }

    public void setupLazyLoad() {


        if (scrollListener == null) {
            scrollListener = new LazyLoadScrollListener<>(((LinearLayoutManager) recyclerView.getLayoutManager()), this);
        } else {
            // The new listener is bound to the current layout manager but keeps the old one's
            // initial-load flag, hasMore, oldest date and key.
            boolean initialLoad = scrollListener.isInitialLoad();
            boolean hasMore = scrollListener.isHasMore();
            String oldestLoadDate = scrollListener.getOldestLoadDate();
            String key = scrollListener.getKey();
            scrollListener = new LazyLoadScrollListener<>(((LinearLayoutManager) recyclerView.getLayoutManager()), this);
            scrollListener.setInitialLoad(initialLoad);
            scrollListener.setOldestLoadDate(oldestLoadDate);
            scrollListener.setHasMore(hasMore);
            scrollListener.setKey(key);

            //  Remove the trailing lazy loading cell, if present
            if (cells != null && cells.size() > 0) {
                // A leftover loading cell at the end is removed so it doesn't stay after the
                // listener is replaced.
                if (cells.get(cells.size() - 1).getCellType() == CellType.LAZY_LOADING) {
                    cells.remove(cells.size() - 1);
                }
            }

            //  Cleanup the scroll listeners
            recyclerView.clearOnScrollListeners();
        }

        // In the replace branch all scroll listeners were cleared first, so only this one is
        // attached.
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Supplies everything type-specific: cells from a response, a cell per type, the request URL,
     * the class to parse responses into and error setup.
     */
    public interface PatientLazyLoadFragmentListener<T extends LazyLoadResponse, C extends BaseCell> {

        List<C> onGetAdaperItems(T response);

        C onGetCellForType(CellType type);

        String onGetRequestUrl();

        Class<T> onGetResponseClass();

        void onSetupError();
    }
}
