package epic.mychart.android.library.utilities;

import android.widget.AbsListView;

import epic.mychart.android.library.custominterfaces.IncrementalLoader;

/**
 * Asks the list's loader for the next page once the user has scrolled to the last item and no
 * page is loading.
 */
public class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    private final IncrementalLoader loader;

    public LoadMoreScrollListener(IncrementalLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loader.getLoadingFlag().get()) {
            loader.loadData();
        }
    }
}
