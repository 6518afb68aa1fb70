/*
 * Gives an authenticated patient fragment a collapsible search action and a share action whose
 * visibility follows the search mode. Typed text reaches filterSearchList through
 * filterListByQuery, optionally delayed by reposting a single runnable on a main-thread handler.
 * isSearching is the mode flag: expanding sets it, hides the share item, clears titles and
 * collapses the app bar, while collapsing reverses this. onPrepareOptionsMenu reconciles the menu
 * items with that flag and with isDataLoaded and isDataFound from the superclass. The share item
 * shows only when data is loaded and found and search is inactive.
 */
package edu.alrizo.alrizo.fragment.base;

import android.os.Bundle;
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
import edu.alrizo.alrizo.fragment.base.authentication.BaseAuthenticatedPatientFragment;

public abstract class BaseSearchablePatientFragment<T extends MobileResponse<?>> extends BaseAuthenticatedPatientFragment<T> {

    /**
     * Restored into the action bar each time search collapses.
     */
    protected String toolbarTitle = "";
    public boolean delayedSearchEnabled = false;
    /**
     * Applies only when delayedSearchEnabled is true, for example after setDelayedSearch(500),
     * which makes keystrokes wait 500 ms.
     */
    public int searchDelayMillis = 300;
    protected Handler searchHandler = new Handler(Looper.getMainLooper());
    protected Runnable searchRunnable;
    /**
     * Written only through setLastQuery in this class, so it holds an empty string rather than
     * null unless a subclass assigns it directly.
     */
    protected String lastQuery = "";
    protected boolean isSearching = false;

    protected CustomSearchView searchView;
    protected MenuItem searchItem;
    /**
     * Null until the menu has been prepared or when the menu has no action_share item, hence the
     * null checks before each use.
     */
    public MenuItem shareMenuItem;

    protected ActionBar actionBar;
    protected CollapsingToolbarLayout collapsingToolbarLayout;
    protected AppBarLayout appBarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void filterListByQuery(String query) {
        filterListByQuery(query, true);
    }

    public void filterListByQuery(String query, boolean callFilterSearchList) {
        setLastQuery(query);
        // Passing false records the query without filtering, which onSearchCompleted does when no
        // data is shown.
        if (callFilterSearchList)
            filterSearchList(getLastQuery());
    }

    public void filterSearchList(String query) {

    }

    public CustomSearchView getCollapsibleSearchView(MenuItem searchItem, CustomSearchView customSearchView) {
        CustomSearchView tmpSearchView = customSearchView;
        // A null or hidden item leaves the passed-in view untouched and returns it. Because
        // onPrepareOptionsMenu sets visibility just before calling this, a fragment that is not
        // searching and has no data keeps its previous searchView, possibly null.
        if (searchItem != null && searchItem.isVisible()) {
            tmpSearchView = (CustomSearchView) searchItem.getActionView();

            if (tmpSearchView != null) {
                tmpSearchView.setQueryHint(getStringResource(R.string.fragment_search_query_hint));
                tmpSearchView.canCollapse(true);

                //We have to do this so we don't lose the collapsed search view
                if (customSearchView != null)
                    tmpSearchView.setIconified(customSearchView.isIconified());

                tmpSearchView.setOnQueryTextListener(new CustomSearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String query) {
                        if (isDelayedSearchEnabled(BaseSearchablePatientFragment.this) && searchHandler != null) {
                            if (searchRunnable != null)
                                searchHandler.removeCallbacks(searchRunnable);

                            // Removing the previous runnable before posting means, with a 500 ms
                            // delay, typing a then ab 200 ms apart filters only ab, 700 ms after
                            // the first key.
                            searchRunnable = () -> filterListByQuery(query);
                            searchHandler.postDelayed(searchRunnable, getSearchDelayMillis(BaseSearchablePatientFragment.this));
                        } else
                            filterListByQuery(query);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        filterListByQuery(query);
                        return false;
                    }
                });

                //Set listeners to catch the open and close events.
                tmpSearchView.setOnSearchClickListener(BaseSearchablePatientFragment.this::onSearchViewClicked);
                tmpSearchView.setOnCloseListener(BaseSearchablePatientFragment.this::onSearchViewClosed);
            }
        }
        return tmpSearchView;
    }

    public String getLastQuery() {
        return lastQuery == null ? "" : lastQuery;
    }

    /**
     * Private and reached only through the method references set on the search view.
     */
    private void onSearchViewClicked(View view) {
        onExpandingSearchView();
    }

    private boolean onSearchViewClosed() {
        onSearchCompleted();
        return false;
    }

    @Override
    public void onBackPressed() {
        if (isSearching) {
            // With text in the query, back clears it and stays in search; with the query already
            // empty, back leaves search. searchView must be non-null while isSearching is true.
            if (getLastQuery().isEmpty()) {
                onSearchCompleted();
                searchView.setIconified(true);
            } else {
                setLastQuery("");
                searchView.setQuery(getLastQuery(), true);
            }

            searchView.invalidate();
            searchView.requestFocus();
        } else if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).forceOnBackPressed();
        }
    }

    public void onCollapsingSearchView() {
        isSearching = false;

        // The share item reappears only if data is both loaded and found.
        if (shareMenuItem != null)
            shareMenuItem.setVisible(isDataLoaded && isDataFound);

        if (actionBar != null) {
            actionBar.setTitle(toolbarTitle);
            if (showActionBar)
                actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The app bar is re-expanded only when hasAlternativeTitle, from the superclass, is false.
        if (appBarLayout != null && !hasAlternativeTitle)
            appBarLayout.setExpanded(true);
    }

    public void onExpandingSearchView() {
        isSearching = true;

        // The share item is hidden for the whole search, matching the rule applied in
        // onPrepareOptionsMenu.
        if (shareMenuItem != null)
            shareMenuItem.setVisible(false);

        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        if (collapsingToolbarLayout != null)
            collapsingToolbarLayout.setTitle("");

        if (appBarLayout != null)
            appBarLayout.setExpanded(false);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        searchItem = menu.findItem(R.id.action_search);

        if (searchItem != null) {
            searchItem.setVisible(isSearching || (isDataLoaded && isDataFound));
            searchView = setupSearchView(searchItem, searchView);

            if (isSearching) {
                searchItem.expandActionView();
                // Re-applying lastQuery with submit restores the typed search after the menu is
                // rebuilt.
                searchView.setQuery(lastQuery, true);
            } else
                searchItem.collapseActionView();
        }

        // Looked up after the search item so visibility uses the current isSearching. For example,
        // loaded and found but searching hides it, and not searching shows it.
        shareMenuItem = menu.findItem(R.id.action_share);
        if (shareMenuItem != null)
            shareMenuItem.setVisible(isDataFound && isDataLoaded && !isSearching);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-applies the toolbar, app bar and share-item state of the current mode on every
        // resume.
        if (isSearching) {
            onExpandingSearchView();
        } else
            onCollapsingSearchView();

    }

    public void onSearchCompleted() {
        // Collapses first so the share item and title return before the query is cleared, the
        // keyboard hidden and the list scrolled to its first row.
        onCollapsingSearchView();

        filterListByQuery("", (isDataFound && isDataLoaded)); //We'll attempt another query if and only if we're in a state where it's appropriate to do so
        hideKeyboard();

        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    /**
     * Only turns delayed search on; nothing here turns it off again.
     */
    public void setDelayedSearch(int searchDelay) {
        this.delayedSearchEnabled = true;
        this.searchDelayMillis = searchDelay;
    }

    public void setLastQuery(String query) {
        this.lastQuery = (query != null) ? query : "";
    }

    /**
     * The listener passes the enclosing fragment, so these static accessors read that instance's
     * fields.
     */
    public static int getSearchDelayMillis(BaseSearchablePatientFragment baseHcpFragment) {
        return baseHcpFragment.searchDelayMillis;
    }

    public static boolean isDelayedSearchEnabled(BaseSearchablePatientFragment baseHcpFragment) {
        return baseHcpFragment.delayedSearchEnabled;
    }

    /**
     * onPrepareOptionsMenu stores the result in searchView, so an override returning null leaves
     * searchView null.
     */
    public CustomSearchView setupSearchView(MenuItem menuItem, CustomSearchView customSearchView) {
        return getCollapsibleSearchView(menuItem, customSearchView);
    }
}
