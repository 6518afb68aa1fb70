/*
 * Displays one video content page from search: a header image with title and category, a play
 * button, an HTML body in a web view and a citation footer. onCreateView binds the views and sizes
 * the header for phone, small tablet or large tablet. updateUi later fills the views from the
 * inherited page. The play button reads page when it is tapped and opens ViewVideoActivity.
 * accessibilityHtml is set in updateUi and read by the play button, so a tap before updateUi sends
 * no accessibility text.
 */
package edu.alrizo.alrizo.fragment.search.content;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.content.ViewVideoActivity;
import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.extension.TopLevelExtensionsKt;
import edu.alrizo.alrizo.utility.HtmlUtils;
import edu.alrizo.alrizo.utility.Screen;

public class SearchVideoFragment extends SearchContentFragment {

    // region Member Variables
    public TextView titleView;
    /**
     * Bound in onCreateView and written in updateUi. These stay null until the view exists, which
     * is why updateUi checks each one.
     */
    public TextView categoryView;
    public ImageView imageView;
    /**
     * Taken from the page's ACCESSIBILITYHTML element in updateUi and added to the player bundle
     * only when it is non-null.
     */
    public String accessibilityHtml;
    // endregion

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_search_video, container, false);

        toolbar = layout.findViewById(R.id.toolbar);
        // An empty title keeps text out of the toolbar; the video title is shown in titleView
        // instead.
        toolbar.setTitle("");

        ((AppCompatActivity)layout.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity)layout.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scrollView = layout.findViewById(R.id.fragment_search_video_scroll_view);

        webView = layout.findViewById(R.id.fragment_search_video_web_view);
        webView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground));

        // Create recycler view
        this.recyclerView = layout.findViewById(R.id.recycler_view);

        // Built only once and kept across view recreation. It starts with the cells and the loaded
        // and found flags as they are at this moment.
        if (this.adapter == null) {
            this.adapter = new RecyclerViewAdapter<>(getActivity(), cells, isDataLoaded, isDataFound);
        }

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setEnabled(false);

        ConstraintLayout constraintLayout = layout.findViewById(R.id.fragment_search_video_header_layout);

        imageView = layout.findViewById(R.id.fragment_search_video_image_view);
        ImageButton playButton = layout.findViewById(R.id.fragment_search_video_play_button);
        titleView = layout.findViewById(R.id.fragment_search_video_title_text_view);
        categoryView = layout.findViewById(R.id.fragment_search_video_category_text_view);
        View dividerView = layout.findViewById(R.id.fragment_search_video_divider_view);

        // These citation views are fields not declared in this class; binding them here points
        // them at this layout's footer.
        footerView = layout.findViewById(R.id.fragment_search_video_citation_divider_view);
        citationLabel = layout.findViewById(R.id.fragment_search_video_citation_label);
        citationDescription = layout.findViewById(R.id.fragment_search_video_citation_description);
        sourcesView = layout.findViewById(R.id.fragment_search_video_citation_view_action);

        // The listener reads URI and TITLE from page at tap time, not at bind time, so it always
        // sends whatever page is current. The listener is registered through
        // InstrumentationCallbacks.
        InstrumentationCallbacks.setOnClickListenerCalled(playButton, v -> {
            Intent intent = new Intent(getActivity(), ViewVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("VIDEO_URL", page.getContentElementForType("URI"));
            bundle.putString("VIDEO_NAME", page.getContentElementForType("TITLE"));

            if (accessibilityHtml != null) {
                bundle.putString("ACCESSIBILITY_HTML", accessibilityHtml);
            }

            intent.putExtras(bundle);
            startActivity(intent);
        });

        // Set height of image for phones
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // On phones the header and image take 40% of the height left after the action bar and
            // status bar, rounded down. For example, a 2000px screen with a 150px action bar and a
            // 50px status bar gives (2000-150-50)*0.4 = 720px.
            int height = (int)Math.floor((Screen.getHeight(requireActivity()) - Screen.getActionBarsize(requireActivity()) - Screen.getStatusBarHeight(getActivity())) * 0.4);
            constraintLayout.getLayoutParams().height = height;
            imageView.getLayoutParams().height = height;
        }
        else {
            // On tablets the width rules depend on the device's smallest width in dp, which does
            // not change with rotation.
            int smallestAdjustedDimension = Screen.getSmallestWidthInDp(scrollView.getContext());

            // This indicates a small tablet (smallest width under 700dp)
            if (smallestAdjustedDimension < 700) {
                // Below 700dp, each content view is capped at the smallest width converted to
                // pixels, so the column keeps the same width in both orientations.
                ConstraintLayout.LayoutParams categoryViewLayoutParams = (ConstraintLayout.LayoutParams) categoryView.getLayoutParams();
                categoryViewLayoutParams.matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(categoryView.getContext(), (int) smallestAdjustedDimension));

                ConstraintLayout.LayoutParams titleViewLayoutParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
                titleViewLayoutParams.matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(titleView.getContext(), (int) smallestAdjustedDimension));

                ConstraintLayout.LayoutParams webViewLayoutParams = (ConstraintLayout.LayoutParams) webView.getLayoutParams();
                webViewLayoutParams.matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(webView.getContext(), (int) smallestAdjustedDimension));

                // Despite the variable's name, this caps the header layout that holds the image,
                // not the image view itself.
                ConstraintLayout.LayoutParams imageViewLayoutParams = (ConstraintLayout.LayoutParams) constraintLayout.getLayoutParams();
                imageViewLayoutParams.matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(imageView.getContext(), (int) smallestAdjustedDimension));

                ConstraintLayout.LayoutParams dividerViewLayoutParams = (ConstraintLayout.LayoutParams) dividerView.getLayoutParams();
                dividerViewLayoutParams.matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(dividerView.getContext(), (int) smallestAdjustedDimension));
            }
            else { // Large tablets

                // Set max width of 700dp on larger tablets in landscape
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape on a large tablet caps only the header, at 700dp converted to
                    // pixels.
                    ConstraintLayout.LayoutParams imageViewLayoutParams = (ConstraintLayout.LayoutParams) constraintLayout.getLayoutParams();
                    imageViewLayoutParams.matchConstraintMaxWidth = (int) Math.floor(Screen.pxFromDp(constraintLayout.getContext(), 700));
                } else {
                    // In portrait the header width is fixed to the smallest width in pixels
                    // instead of being capped.
                    constraintLayout.getLayoutParams().width = (int) Math.floor(Screen.pxFromDp(constraintLayout.getContext(), (int) smallestAdjustedDimension));
                }
            }
        }

        // The citation footer starts hidden when the view is built before the data has loaded.
        if (!isDataLoaded) {
            sourcesView.setVisibility(View.GONE);
            citationLabel.setVisibility(View.GONE);
            citationDescription.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public String getAnalyticsScreenName() {
        return this.getTrackingString(R.string.screen_name_search_video_content);
    }

    @Override
    public void updateUi() {
        super.updateUi();

        // Stored here so the play button can forward it later.
        accessibilityHtml = page.getContentElementForType("ACCESSIBILITYHTML");

        // The header image comes from the page's DAILYCONTENTLISTIMAGEURL image.
        if (imageView != null) loadImage(imageView, page.getImageUrlForType("DAILYCONTENTLISTIMAGEURL"));
        if (categoryView != null) categoryView.setText(page.getCategoryText(getActivity()));
        // TITLE is parsed as HTML, so markup in it shows as styled text rather than as raw tags.
        if (titleView != null) titleView.setText(HtmlUtils.fromHtml(page.getContentElementForType("TITLE")));

        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            // The UTF-8 default encoding and the 18-point font size apply to the body loaded
            // below.
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setDefaultFontSize(18);
            // The page's HTML element is passed through formatHtml with the activity before it is
            // loaded into the web view.
            String body = TopLevelExtensionsKt.formatHtml(requireActivity(), page.getContentElementForType("HTML"));
            InstrumentationCallbacks.loadUrlCalled(webView);
            // The body is loaded directly as data with a UTF-8 HTML mime type, and the history URL
            // is null. loadUrlCalled reports this load to the instrumentation just before it
            // happens.
            webView.loadDataWithBaseURL("", body, "text/html; charset=UTF-8", null, null);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds the items from menu_search_video to the menu after the parent has added its own.
        inflater.inflate(R.menu.menu_search_video, menu);
    }
}
