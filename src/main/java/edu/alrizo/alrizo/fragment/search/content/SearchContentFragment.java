/*
 * Loads and shows the page of a search result for the detail subclasses. onCreate takes a ready
 * page or the search result from the arguments; loadData requests the page through DataHelper,
 * whose callbacks, onRequestSuccess and onRequestFailure, update the inherited flags isDataLoaded
 * and isDataFound and the adapter's cells. updateUi fills the citation footer and, when there is a
 * web view, waits for its page to finish before showContent swaps the recycler for the scroll
 * view. onActivityCreated and onSaveInstanceState keep the page, the search result and the scroll
 * position across recreation.
 */
package edu.alrizo.alrizo.fragment.search.content;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.data.model.SearchResult;
import edu.alrizo.alrizo.fragment.base.authentication.BaseUnauthenticatedFragment;
import edu.alrizo.alrizo.model.daily.Page;
import edu.alrizo.alrizo.model.daily.Source;
import edu.alrizo.alrizo.model.request.content.ContentRequest;
import edu.alrizo.alrizo.model.response.ContentResponse;
import edu.alrizo.alrizo.utility.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the search detail screens (article, video, syndicated, physician). The page comes from
 * the arguments ("PAGE", already loaded) or is requested for the "SEARCH_RESULT" argument. While
 * it loads, or when it fails, the recycler shows a loading or error cell; once a web page has
 * rendered, the scroll view and the citation footer take its place.
 */
public class SearchContentFragment extends BaseUnauthenticatedFragment<ContentResponse> {

    // Content views, set by the subclasses in onCreateView
    public NestedScrollView scrollView;
    /**
     * When set, the content is revealed only after the web view finishes rendering, and the
     * recycler is hidden at that point; when null, updateUi reveals the content at once and the
     * recycler stays as it was.
     */
    public WebView webView;

    // Citation footer
    public View footerView;
    /**
     * The footer views are null-checked at every use, so a subclass layout may leave any of them
     * out.
     */
    public TextView citationLabel;
    public TextView citationDescription;
    public View sourcesView;

    /**
     * The search result whose page is requested; kept in the saved state so a retry after
     * recreation can request again.
     */
    public SearchResult searchResult;
    /**
     * The page on screen: either handed in as an argument or the first page of a successful
     * response.
     */
    public Page page;

    /**
     * A single LOADING cell while a request runs, a single EMPTY cell after a failure, and an
     * empty list once a page is shown.
     */
    public List<BaseCell> cells = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            searchResult = arguments.getParcelable("SEARCH_RESULT");
            page = arguments.getParcelable("PAGE");
            // A page handed over by the caller needs no request.
            if (page != null) {
                // Marking the data loaded makes loadData skip the request and lets
                // onActivityCreated show the page right away.
                isDataLoaded = true;
                isDataFound = true;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved values replace the argument values only when present, so a state saved before
            // any page arrived keeps the argument page.
            if (savedInstanceState.containsKey("PAGE")) {
                page = savedInstanceState.getParcelable("PAGE");
            }
            if (savedInstanceState.containsKey("SEARCH_RESULT")) {
                searchResult = savedInstanceState.getParcelable("SEARCH_RESULT");
            }
        }
        // Loaded data is shown again without a new request.
        if (isDataLoaded && page != null) {
            // Runs only when a page exists; a recreated fragment shows the saved page without a
            // new request.
            updateUi();
            // The recycler is hidden here only when a web view is present, matching showContent.
            if (recyclerView != null && webView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            if (scrollView != null) {
                scrollView.setVisibility(View.VISIBLE);
                if (savedInstanceState != null) {
                    // Restores the offset saved under "SCROLL_Y", defaulting to 0 (the top) when
                    // no offset was saved.
                    scrollView.scrollTo(0, savedInstanceState.getInt("SCROLL_Y", 0));
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (page != null) {
            outState.putParcelable("PAGE", page);
        }
        if (searchResult != null) {
            outState.putParcelable("SEARCH_RESULT", searchResult);
        }
        if (scrollView != null) {
            outState.putInt("SCROLL_Y", scrollView.getScrollY());
        }
    }

    /**
     * Requests the page of the search result, showing a loading cell meanwhile
     */
    @Override
    public void loadData() {
        // Requests only when nothing is loaded and a search result is known; an argument page, a
        // finished request or a failure each set isDataLoaded, and onRetryClicked clears it.
        if (!isDataLoaded && searchResult != null) {
            // A result without a category sends a null category id.
            String categoryId = searchResult.getCategory() != null ? searchResult.getCategory().getId() : null;
            request = new ContentRequest("ExampleClientApp", Urls.McAppUrl.Companion.get(Urls.McAppUrl.CONTENT_DETAIL), searchResult.getId(), categoryId);
            // This fragment is the callback target, so the outcome arrives in onRequestSuccess or
            // onRequestFailure.
            dataHelper = new DataHelper<>(getActivity(), ContentResponse.class, request, this, getDeviceId());
            isDataFound = false;

            // A fresh list with one LOADING cell replaces any earlier error cell, so retry shows
            // loading in place of the error.
            cells = new ArrayList<>();
            cells.add(new BaseCell(CellType.LOADING));
            if (adapter != null) {
                adapter.setDataFound(isDataFound);
                adapter.setDataLoaded(isDataLoaded);
                adapter.setItems(cells);
                adapter.notifyDataSetChanged();
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }

            // Sent only after the loading cell is in place, so the result callbacks always find
            // the adapter showing loading.
            dataHelper.attemptRequest();
        }
    }

    @Override
    public void onRequestSuccess(ContentResponse response) {
        super.onRequestSuccess(response);
        // Counts as success only with a response, content and at least one page; anything less
        // takes the failure path.
        if (response != null && response.getContent() != null && response.getContent().getPages() != null && !response.getContent().getPages().isEmpty()) {
            isDataLoaded = true;
            isDataFound = true;
            // Only the first page is shown; any further pages are ignored.
            page = response.getContent().getPages().get(0);

            // An empty cell list removes the loading cell before updateUi reveals the content.
            cells = new ArrayList<>();
            if (adapter != null) {
                adapter.setDataLoaded(isDataLoaded);
                adapter.setDataFound(isDataFound);
                adapter.setItems(cells);
                adapter.notifyDataSetChanged();
            }
            updateUi();
            if (getActivity() != null) {
                // Asks the activity to rebuild its options menu now that a page exists.
                getActivity().invalidateOptionsMenu();
            }
        } else {
            // A response without pages gets the same error cell and retry button as a failed
            // request.
            onRequestFailure(response);
        }
    }

    @Override
    public void onRequestFailure(ContentResponse response) {
        super.onRequestFailure(response);
        // Marked loaded even on failure so loadData does not repeat the request by itself; only
        // onRetryClicked clears the flag.
        isDataLoaded = true;
        isDataFound = false;
        cells = new ArrayList<>();
        cells.add(new BaseCell(CellType.EMPTY));
        if (adapter != null) {
            // The error cell shows an apology title, the unable-to-retrieve message and a retry
            // button wired to onRetryClicked.
            adapter.setEmptyCellProperties(getStringResource(R.string.were_sorry), null, getStringResource(R.string.fragment_error_unable_to_retrieve_message), getStringResource(R.string.retry), this::onRetryClicked);
            adapter.setDataLoaded(isDataLoaded);
            adapter.setDataFound(isDataFound);
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Hides any content from an earlier success so the error cell is the only thing visible.
        if (scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing isDataLoaded first is what lets loadData's guard send a new request.
     */
    public final void onRetryClicked(View view) {
        isDataLoaded = false;
        loadData();
    }

    /**
     * Shows the loaded page. Subclasses fill their own views after calling this; here the web view
     * gets a client that reveals the content and footer once the page has rendered, and the
     * sources link opens the page's source.
     */
    public void updateUi() {
        if (citationLabel != null) {
            citationLabel.setText(getStringResource(R.string.fragment_today_citation_label));
        }
        if (citationDescription != null) {
            citationDescription.setText(getStringResource(R.string.fragment_today_citation_description));
        }
        // Each source that has a URL replaces the previous click listener, so a tap opens the last
        // source in the list that has a URL.
        if (sourcesView != null && page != null && page.getSources() != null) {
            for (Source source : page.getSources()) {
                if (source.getSourceUrl() != null) {
                    sourcesView.setOnClickListener(view -> launchCustomTab(source.getSourceUrl()));
                }
            }
        }

        if (webView != null) {
            // Setting the client before any content is loaded means onPageFinished can reveal the
            // content when rendering ends.
            webView.setWebViewClient(new android.webkit.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links in the content open outside the app.
                    try {
                        // A link that no activity can open only logs its exception.
                        startExternalActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true stops the web view from navigating itself, also when the
                    // external start failed.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The content and footer stay hidden until the web page has rendered.
                    showContent();
                }
            });
        } else {
            // Without a web view, nothing needs to render first, so the content is revealed at
            // once.
            showContent();
        }
    }

    /**
     * Reveals the content and the citation footer, and hides the loading list when a web view
     * shows the content
     */
    public void showContent() {
        if (scrollView != null) {
            scrollView.setVisibility(View.VISIBLE);
        }
        // The array lets one null check cover each of the four footer views.
        for (View view : new View[]{footerView, citationLabel, citationDescription, sourcesView}) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
        // The recycler is hidden only when a web view carries the content; otherwise its cells
        // stay visible.
        if (webView != null && recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void formatForSharing() {
        if (page != null) {
            // The share title is the page's "TITLE" element with its HTML markup removed; the
            // shared text is the page's share URL.
            String title = HtmlUtils.fromHtml(page.getContentElementForType("TITLE")).toString();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, page.getShareUrl());
            // The chooser lets the user pick any app that accepts plain text.
            startExternalActivity(Intent.createChooser(intent, getResources().getText(R.string.menu_share)));
        }
    }

    public void loadImage(ImageView view, String url) {
        // Skips loading when the activity is gone or finishing, so Glide is not started for a
        // screen that is closing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Glide.with(view.getContext()).load(url).into(view);
        }
    }

    private void launchCustomTab(String url) {
        // A null or empty URL, or a detached fragment, opens nothing.
        if (getActivity() != null && url != null && !url.isEmpty()) {
            new CustomTabsIntent.Builder().build().launchUrl(getActivity(), Uri.parse(url));
        }
    }
}
