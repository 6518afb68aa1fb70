/*
 * Shows a daily video entry: a header with a thumbnail, category and title, an HTML body in a
 * WebView, citation views, and save, share and close actions. onCreateView looks up the views,
 * sizes the header on phones and wires the play button to open ViewVideoActivity. bindContentViews
 * later fills those views from the inherited page. The accessibilityHtml field links the two:
 * bindContentViews stores it, the WebView description is built from it, and the play button passes
 * it on to the player when it is set.
 */
package edu.alrizo.alrizo.fragment.today.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

/**
 * Uses page, adapter, cells, the citation and action views and the isDataLoaded and isDataFound
 * flags inherited from TodayContentFragment.
 */
public class TodayVideoFragment extends TodayContentFragment {

    /**
     * Null until bindContentViews runs; if the play button is tapped before then, the
     * accessibility extra is left out.
     */
    public String accessibilityHtml;
    public ImageView thumbnailImageView;
    public TextView categoryTextView;
    public TextView titleTextView;

    @Override
    public void bindContentViews() {
        super.bindContentViews();
        // Kept in a field because the play button's click handler reads it later, outside this
        // method.
        accessibilityHtml = page.getContentElementForType("ACCESSIBILITYHTML");

        // Each header view is checked for null, so binding still goes ahead when one of them was
        // not found.
        if (thumbnailImageView != null) {
            loadImage(thumbnailImageView, page.getImageUrlForType("DAILYCONTENTLISTIMAGEURL"));
        }

        if (categoryTextView != null) {
            categoryTextView.setText(page.getCategoryText(getActivity()));
        }

        if (titleTextView != null) {
            titleTextView.setText(HtmlUtils.fromHtml(page.getContentElementForType("TITLE")));
        }

        // set content accessibility
        webView.setContentDescription(HtmlUtils.fromHtml(accessibilityHtml).toString());

        if(webView != null) {
            final WebSettings settings = webView.getSettings();
            // The UTF-8 default encoding and the default font size of 18 apply to the HTML loaded
            // just below, so they are set before the load.
            settings.setDefaultTextEncodingName("utf-8");
            settings.setDefaultFontSize(18);

            // The body goes through formatHtml with the activity before loading; requireActivity
            // throws if the fragment is detached.
            final String formattedHtml = TopLevelExtensionsKt.formatHtml(requireActivity(), page.getContentElementForType("HTML"));
            // Reports the load to the instrumentation callbacks just before the WebView starts it.
            InstrumentationCallbacks.loadUrlCalled(webView);
            // An empty base URL and a null history URL load the formatted string as an in-memory
            // page instead of fetching it from a URL.
            webView.loadDataWithBaseURL("", formattedHtml, "text/html; charset=UTF-8", null, null);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_video, container, false);
        scrollView = view.findViewById(R.id.fragment_today_video_scroll_view);
        webView = view.findViewById(R.id.fragment_today_video_web_view);
        // Gives the WebView the app's background color so that the area behind the HTML matches
        // the rest of the screen.
        webView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground));
        // Bind Views
        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter field is not reset here, so a recreated view reuses the existing adapter and
        // its cells.
        if (adapter == null) {
            adapter = new RecyclerViewAdapter<>(getActivity(), cells, isDataLoaded, isDataFound);
        }
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        ConstraintLayout headerLayout = view.findViewById(R.id.fragment_today_video_header_layout);
        thumbnailImageView = view.findViewById(R.id.fragment_today_video_image_view);
        ImageButton playButton = view.findViewById(R.id.fragment_today_video_play_button);
        titleTextView = view.findViewById(R.id.fragment_today_video_title_text_view);
        categoryTextView = view.findViewById(R.id.fragment_today_video_category_text_view);
        citationsView = view.findViewById(R.id.fragment_today_video_divider_view);
        citationLabel = view.findViewById(R.id.fragment_today_video_citation_label);
        citationDescription = view.findViewById(R.id.fragment_today_video_citation_description);
        favoriteCard = view.findViewById(R.id.fragment_today_video_save_action_card);
        favoriteLabel = view.findViewById(R.id.fragment_today_video_save_long_button_text_view);
        shareCard = view.findViewById(R.id.fragment_today_video_share_action_card);
        shareLabel = view.findViewById(R.id.fragment_today_video_share_long_button_text_view);
        closeCard = view.findViewById(R.id.fragment_today_video_close_action_card);
        backgroundImageView = view.findViewById(R.id.fragment_today_video_close_text_view);
        sourcesLink = view.findViewById(R.id.fragment_today_video_citation_view_action);

        // bind video on click
        InstrumentationCallbacks.setOnClickListenerCalled(playButton, v -> {
            // open the video player
            Intent intent = new Intent(getActivity(), ViewVideoActivity.class);
            // URI and TITLE are read from page at the moment of the tap, so the player receives
            // whatever the page holds then.
            Bundle bundle = new Bundle();
            bundle.putString("VIDEO_URL", page.getContentElementForType("URI"));
            bundle.putString("VIDEO_NAME", page.getContentElementForType("TITLE"));
            // Only added once bindContentViews has stored accessibility HTML, so the player's
            // intent can lack this extra.
            if (accessibilityHtml != null) {
                bundle.putString("ACCESSIBILITY_HTML", accessibilityHtml);
            }
            intent.putExtras(bundle);
            startActivity(intent);
        });

        // Without loaded data, every action and citation element except the close card is hidden;
        // nothing in this class shows them again.
        if(!isDataLoaded) {
            favoriteCard.setVisibility(View.GONE);
            shareCard.setVisibility(View.GONE);
            sourcesLink.setVisibility(View.GONE);
            citationLabel.setVisibility(View.GONE);
            citationDescription.setVisibility(View.GONE);
            citationsView.setVisibility(View.GONE);
        }

        setupCloseButton();

        // calculate header layout height, based on screen height
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Phones give the header 44 percent of the screen height, rounded down; for example, a
            // height of 1920 gives 844.8, which floors to 844. Tablets keep the height set in the
            // layout.
            headerLayout.getLayoutParams().height = (int) Math.floor(Screen.getHeight(requireActivity()) * 0.44);
        }
        return view;
    }
}
