/*
 * Adds a collapsible search action to a data-loading fragment base and switches the toolbar
 * between a titled mode and a search mode. Text from the search view's listener goes through
 * filterListByQuery, which stores it in lastQuery as a non-null string and then optionally calls
 * filterSearchList, the hook that subclasses override. With delayed search on, each keystroke
 * cancels the pending runnable and posts a new one on a main-thread handler, so only the last text
 * within the delay gets filtered. isSearching is the shared mode flag that onPrepareOptionsMenu,
 * onResume and onBackPressed read to restore or leave search.
 */
package edu.alrizo.alrizo.fragment.base;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.alrizo.patient.R;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.control.CustomSearchView;

public abstract class BaseSearchableFragment<T extends MobileResponse<?>> extends BaseFragment<T>
{
    protected String toolbarTitle = "";

    public boolean delayedSearchEnabled = false;
    /**
     * Used only when delayedSearchEnabled is true; setDelayedSearch turns that on and replaces
     * this 300 ms default.
     */
    public int searchDelayMillis = 300;
    protected Handler searchHandler = new Handler(Looper.getMainLooper());
    /**
     * The single pending delayed filter, kept so the next keystroke can cancel it.
     */
    protected Runnable searchRunnable;
    protected String lastQuery = "";
    protected boolean isSearching = false;

    protected CustomSearchView searchView;
    protected MenuItem searchItem;

    protected ActionBar actionBar;
    protected CollapsingToolbarLayout collapsingToolbarLayout;
    protected AppBarLayout appBarLayout;

    public void filterListByQuery(String query)
    {
        filterListByQuery(query, true);
    }

    /**
     * With callFilterSearchList false, only the query is recorded. onSearchCompleted relies on
     * this to clear the query without filtering when no data is shown.
     */
    public void filterListByQuery(String query, boolean callFilterSearchList)
    {
        setLastQuery(query);
        if (callFilterSearchList)
            filterSearchList(getLastQuery());
    }

    public void filterSearchList(String query)
    {

    }

    public CustomSearchView getCollapsibleSearchView(MenuItem searchItem, CustomSearchView searchView)
    {
        // The item's action view must be a CustomSearchView or this cast throws. The view passed
        // in only lends its iconified state. If the item has no action view, null is returned and
        // the caller stores it.
        CustomSearchView customSearchView = (CustomSearchView) searchItem.getActionView();

        if (customSearchView != null)
        {
            customSearchView.setQueryHint(getStringResource(R.string.fragment_search_query_hint));
            customSearchView.canCollapse(true);

            //We have to do this so we don't lose the collapsed search view
            if (searchView != null)
                customSearchView.setIconified(searchView.isIconified());

            customSearchView.setOnQueryTextListener(new CustomSearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextChange(String query)
                {
                    if (isDelayedSearchEnabled(BaseSearchableFragment.this) && searchHandler != null)
                    {
                        if (searchRunnable != null)
                            searchHandler.removeCallbacks(searchRunnable);

                        // The query is captured per keystroke and the earlier runnable was removed
                        // above. For example, with a 300 ms delay, typing a and then ab 100 ms
                        // later filters only ab, at 400 ms.
                        searchRunnable = () -> filterListByQuery(query);
                        searchHandler.postDelayed(searchRunnable, getSearchDelayMillis(BaseSearchableFragment.this));
                    }
                    else
                        filterListByQuery(query);
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query)
                {
                    // Submit filters at once and does not remove a runnable that is still pending.
                    filterListByQuery(query);
                    return false;
                }
            });

            //Set listeners to catch the open and close events.
            customSearchView.setOnSearchClickListener(BaseSearchableFragment.this::onSearchViewClicked);
            customSearchView.setOnCloseListener(BaseSearchableFragment.this::onSearchViewClosed);
        }

        return customSearchView;

    }

    public String getLastQuery()
    {
        return lastQuery == null ? "" : lastQuery;
    }

    /**
     * Final so subclasses hook onExpandingSearchView and onSearchCompleted instead; the search
     * view reaches both through the method references set above.
     */
    public final void onSearchViewClicked(View view)
    {
        onExpandingSearchView();
    }

    public final boolean onSearchViewClosed()
    {
        onSearchCompleted();

        return false;
    }

    @Override
    public void onBackPressed()
    {
        // While searching with text, back clears the query but stays in search; a second back with
        // the query empty leaves search. For example, with flu typed it takes two presses to
        // collapse. searchView must be non-null whenever isSearching is true.
        if (isSearching)
        {
            if (getLastQuery().isEmpty())
            {
                onSearchCompleted();
                searchView.setIconified(true);
            }
            else
            {
                setLastQuery("");
                searchView.setQuery(getLastQuery(), true);
            }

            searchView.invalidate();
            searchView.requestFocus();

            return;
        }
        else if (getActivity() instanceof BaseActivity)
            ((BaseActivity)getActivity()).forceOnBackPressed();
    }

    public void onCollapsingSearchView()
    {
        isSearching = false;

        if (actionBar != null)
        {
            actionBar.setTitle(toolbarTitle);

            // showActionBar comes from the superclass, so the up arrow that expanding removed
            // comes back only for fragments that show the action bar.
            if (showActionBar)
                actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (collapsingToolbarLayout != null)
            collapsingToolbarLayout.setTitle(toolbarTitle);

        if (appBarLayout != null)
            appBarLayout.setExpanded(true);
    }

    public void onExpandingSearchView()
    {
        isSearching = true;

        if (actionBar != null)
        {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        if (collapsingToolbarLayout != null)
            collapsingToolbarLayout.setTitle("");

        if (appBarLayout != null)
            appBarLayout.setExpanded(false);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        searchItem = menu.findItem(R.id.action_search);

        //We want to allow ONLY if we're currently searching or if we're NOT error, loading, or empty
        if (searchItem != null)
        {
            searchItem.setVisible( isSearching || ( isDataLoaded && isDataFound ) );
            // Rebinds searchView each time the menu is prepared. When searching, the item is
            // re-expanded and lastQuery is re-applied with submit, so search survives menu
            // rebuilds.
            searchView = setupSearchView(searchItem, searchView);

            if (isSearching)
            {
                searchItem.expandActionView();
                searchView.setQuery(lastQuery, true);
            }
            else
                searchItem.collapseActionView();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (isSearching)
        {
            onExpandingSearchView();
        }
        else
        {
            if (searchView != null)
                searchView.setIconified(true);

            onCollapsingSearchView();
        }

        // The field initializer normally supplies the handler; this only restores it if something
        // nulled it while delayed search is on.
        if (delayedSearchEnabled && searchHandler == null)
            searchHandler = new Handler(Looper.getMainLooper());
    }

    public void onSearchCompleted()
    {
        // Toolbar state is restored first, then the query is cleared, the keyboard hidden and the
        // list scrolled back to its first row.
        onCollapsingSearchView();

        filterListByQuery("", (isDataFound && isDataLoaded)); //We'll attempt another query if and only if we're in a state where it's appropriate to do so

        hideKeyboard();

        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    /**
     * Cannot switch delayed search off. A delay of 0 still goes through postDelayed, so filtering
     * runs on a later main-loop pass rather than inline.
     */
    public void setDelayedSearch(int searchDelay)
    {
        this.delayedSearchEnabled = true;
        this.searchDelayMillis = searchDelay;
    }

    public void setLastQuery(String query)
    {
        this.lastQuery = (query != null) ? query : "";
    }

    /**
     * The listener passes the enclosing fragment, so these static accessors read that instance's
     * fields.
     */
    public static int getSearchDelayMillis(BaseSearchableFragment baseHcpFragment)
    {
        return baseHcpFragment.searchDelayMillis;
    }

    public static boolean isDelayedSearchEnabled(BaseSearchableFragment baseHcpFragment)
    {
        return baseHcpFragment.delayedSearchEnabled;
    }

    /**
     * Override point; onPrepareOptionsMenu stores whatever this returns in searchView.
     */
    public CustomSearchView setupSearchView(MenuItem menuItem, CustomSearchView customSearchView)
    {
        return getCollapsibleSearchView(menuItem, customSearchView);
    }
}
