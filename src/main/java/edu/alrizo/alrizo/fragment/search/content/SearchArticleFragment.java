/*
 * Builds an article screen with a hero image, category, title, HTML body in a WebView and a
 * citation footer, and fills it from page when updateUi runs. onCreateView inflates the layout and
 * binds these views, including several fields inherited from SearchContentFragment. It sizes the
 * image and caps widths by device class and orientation, and hides the footer until data is
 * loaded. updateUi runs the superclass update first, then sets the image, category and title. It
 * then picks the HTML element by content type and loads it into the WebView.
 */
package edu.alrizo.alrizo.fragment.search.content;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.extension.TopLevelExtensionsKt;
import edu.alrizo.alrizo.fragment.content.ContentType;
import edu.alrizo.alrizo.utility.HtmlUtils;
import edu.alrizo.alrizo.utility.Screen;

/*
    SearchArticleFragment
    a class to extend the search content fragment to display syndicated and featured content
 */
public class SearchArticleFragment extends SearchContentFragment {
    /**
     * These stay null until onCreateView binds them, which is why updateUi checks each one before
     * use.
     */
    public ImageView imageView;
    public TextView categoryTextView;
    public TextView titleTextView;

    @Override
    public String getAnalyticsScreenName() {
        return getTrackingString(R.string.screen_name_search_articles);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // The article menu items are added after whatever the superclass inflates.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_article, menu);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_article, container, false);

        //toolbar
        toolbar = view.findViewById(R.id.toolbar);
        // The toolbar title is left blank because the article title is shown in titleTextView.
        toolbar.setTitle("");

        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //scroll view
        scrollView = view.findViewById(R.id.fragment_search_article_scroll_view);

        //web view
        webView = view.findViewById(R.id.fragment_search_article_web_view);
        webView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground));

        //recycler view
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter is reused across view recreation and is a plain adapter with no click
        // listener.
        if (adapter == null)
            adapter = new RecyclerViewAdapter<>(getActivity(), cells, isDataLoaded, isDataFound);

        //add style and layout to list
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //add adapter to recyclerview
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);

        //other views
        imageView = view.findViewById(R.id.fragment_search_article_image_view);
        titleTextView = view.findViewById(R.id.fragment_search_article_title_text_view);
        categoryTextView = view.findViewById(R.id.fragment_search_article_category_text_view);
        View dividerView = view.findViewById(R.id.fragment_search_article_divider_view);
        footerView = view.findViewById(R.id.fragment_search_article_citation_divider_view);
        citationLabel = view.findViewById(R.id.fragment_search_article_citation_label);
        citationDescription = view.findViewById(R.id.fragment_search_article_citation_description);
        sourcesView = view.findViewById(R.id.fragment_search_article_citation_view_action);

        //determine size to apply
        if (!getResources().getBoolean(R.bool.isTablet)) {
            imageView.getLayoutParams().height = (int) Math.floor((Screen.getHeight(requireActivity()) - Screen.getActionBarsize(requireActivity()) - Screen.getStatusBarHeight(getActivity())) * 0.40);
        } else if (Screen.getSmallestWidthInDp(scrollView.getContext()) < 700) {
            // The smallest width is given in dp and is converted to pixels before being used as
            // each view's max width.
            int width = Screen.getSmallestWidthInDp(scrollView.getContext());
            ((ConstraintLayout.LayoutParams) categoryTextView.getLayoutParams()).matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(categoryTextView.getContext(), width));
            ((ConstraintLayout.LayoutParams) titleTextView.getLayoutParams()).matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(titleTextView.getContext(), width));
            ((ConstraintLayout.LayoutParams) webView.getLayoutParams()).matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(webView.getContext(), width));
            ((ConstraintLayout.LayoutParams) imageView.getLayoutParams()).matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(imageView.getContext(), width));
            ((ConstraintLayout.LayoutParams) dividerView.getLayoutParams()).matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(dividerView.getContext(), width));
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((ConstraintLayout.LayoutParams) imageView.getLayoutParams()).matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(imageView.getContext(), 700));
        } else {
            int width = Screen.getSmallestWidthInDp(scrollView.getContext());
            imageView.getLayoutParams().width = (int) Math.floor(Screen.pxFromDp(imageView.getContext(), width));
        }

        //hide initial footer info to account for delayed loading
        if (!isDataLoaded) {
            sourcesView.setVisibility(View.GONE);
            citationLabel.setVisibility(View.GONE);
            citationDescription.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Runs the superclass update first, then fills this screen's own views from page.
     */
    @Override
    public void updateUi() {
        super.updateUi();
        // Uses the "DAILYCONTENTLISTIMAGEURL" image of the page.
        if (imageView != null)
            loadImage(imageView, page.getImageUrlForType("DAILYCONTENTLISTIMAGEURL"));
        if (categoryTextView != null)
            categoryTextView.setText(page.getCategoryText(getActivity()));
        if (titleTextView != null)
            titleTextView.setText(HtmlUtils.fromHtml(page.getContentElementForType("TITLE")));

        if (webView != null) {
            //set text encoding and font size
            WebSettings settings = webView.getSettings();
            // Encoding and font size are set before any HTML is loaded so the first render uses
            // them.
            settings.setDefaultTextEncodingName("utf-8");
            settings.setDefaultFontSize(18);

            //load HTML data
            if (ContentType.valueOf(page.getType()) == ContentType.FEATURED) { //check the featured content type
                String html = page.getContentElementForType("HTMLDOCUMENT");
                html = TopLevelExtensionsKt.formatHtml(requireActivity(), html);
                // Reports the load to the AppDynamics instrumentation runtime before the WebView
                // call.
                InstrumentationCallbacks.loadUrlCalled(webView);
                // Loads the markup with an empty base URL and a UTF-8 text/html MIME type; no
                // separate encoding or history URL is given.
                webView.loadDataWithBaseURL("", html, "text/html; charset=UTF-8", null, null);
            } else {
                String html = page.getContentElementForType("HTML");
                html = TopLevelExtensionsKt.formatHtml(requireActivity(), html);
                InstrumentationCallbacks.loadUrlCalled(webView);
                webView.loadDataWithBaseURL("", html, "text/html; charset=UTF-8", null, null);
            }
        }
    }
}
