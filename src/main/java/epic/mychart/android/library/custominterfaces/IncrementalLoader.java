package epic.mychart.android.library.custominterfaces;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A list that loads its items a page at a time, as the user scrolls to its end.
 */
public interface IncrementalLoader {
    /**
     * Requests the next page of items.
     */
    void fetchNextPage();

    /**
     * Called once a requested page has arrived and been added.
     */
    void onLoadMoreFinished();

    /**
     * Starts loading the next page unless a page is loading already.
     */
    void loadData();

    /**
     * Set while a page is loading.
     */
    AtomicBoolean getLoadingFlag();
}
