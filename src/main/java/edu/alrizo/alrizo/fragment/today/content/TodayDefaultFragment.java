/*
 * Shows a daily content item as a header image, a category line, an HTML title and a WebView body,
 * together with a recycler list and save, share and close cards. onCreateView inflates the layout
 * and stores each view in a field, most of them inherited from TodayContentFragment.
 * bindContentViews runs later, after the base binding, and fills those views from the inherited
 * page. The action and citation views start hidden unless isDataLoaded is true. The body source in
 * the WebView depends on whether the page type is FEATURED.
 */
package edu.alrizo.alrizo.fragment.today.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.extension.TopLevelExtensionsKt;
import edu.alrizo.alrizo.fragment.content.ContentType;
import edu.alrizo.alrizo.utility.HtmlUtils;
import edu.alrizo.alrizo.utility.Screen;

public class TodayDefaultFragment extends TodayContentFragment {

    public TextView titleText;
    public TextView categoryText;
    public ImageView imageView;

    @Override
    public void bindContentViews() {
        // The base binding runs first, and this method then adds the image, texts and WebView body
        // on top of it.
        super.bindContentViews();

        // Each view is null-checked, so if binding runs before onCreateView has assigned a view,
        // that view is skipped instead of throwing.
        if (imageView != null) {
            loadImage(imageView, page.getImageUrlForType("DAILYCONTENTLISTIMAGEURL"));
        }

        if (categoryText != null) {
            categoryText.setText(page.getCategoryText(getActivity()));
        }

        if (titleText != null) {
            // The title element holds HTML, so it is turned into styled text rather than shown
            // with its tags.
            titleText.setText(HtmlUtils.fromHtml(page.getContentElementForType("TITLE")));
        }

        if (webView != null) {
            // Screen readers need a plain string, so the page's accessibility HTML is reduced to
            // text with toString.
            webView.setContentDescription(HtmlUtils.fromHtml(page.getContentElementForType("ACCESSIBILITYHTML")).toString());
            final WebSettings webSettings = webView.getSettings();
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setDefaultFontSize(18);
            // ContentType.valueOf throws if getType() names no enum constant. FEATURED pages keep
            // their body in HTMLDOCUMENT and every other type keeps it in HTML, and both pass
            // through formatHtml before loading.
            if(ContentType.valueOf(page.getType()) == ContentType.FEATURED) {
                String formattedAssessment = TopLevelExtensionsKt.formatHtml(requireActivity(), page.getContentElementForType("HTMLDOCUMENT"));
                // With an empty base URL and a null history URL, the formatted string is loaded as
                // the whole document, and the charset in the MIME type keeps non-ASCII text
                // intact.
                webView.loadDataWithBaseURL("", formattedAssessment, "text/html; charset=UTF-8", null, null);
            } else {
                String formattedAssessment = TopLevelExtensionsKt.formatHtml(requireActivity(), page.getContentElementForType("HTML"));
                webView.loadDataWithBaseURL("", formattedAssessment, "text/html; charset=UTF-8", null, null);
            }
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        String format = getContext().getString(R.string.event_detail_today_content);
        // Without a packageItem, the format gets an empty string in place of the name rather than
        // null.
        String identified = packageItem != null ? packageItem.getName() : "";
        return String.format(format, identified);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_default, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        // The adapter is built only once, from the inherited cells list and the load flags at that
        // moment, and is reused when the view is recreated.
        if (adapter == null) {
            adapter = new RecyclerViewAdapter<>(getActivity(), cells, isDataLoaded, isDataFound);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);

        scrollView = view.findViewById(R.id.fragment_today_default_scroll_view);

        webView = view.findViewById(R.id.fragment_today_default_web_view);
        webView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground));

        imageView = view.findViewById(R.id.fragment_today_default_image_view);

        titleText = view.findViewById(R.id.fragment_today_default_title_text_view);
        categoryText = view.findViewById(R.id.fragment_today_default_category_text_view);

        citationsView = view.findViewById(R.id.fragment_today_default_divider_view);
        citationLabel = view.findViewById(R.id.fragment_today_default_citation_label);
        citationDescription = view.findViewById(R.id.fragment_today_default_citation_description);

        favoriteCard = view.findViewById(R.id.fragment_today_default_save_action_card);
        favoriteLabel = view.findViewById(R.id.fragment_today_default_save_long_button_text_view);

        shareCard = view.findViewById(R.id.fragment_today_default_share_action_card);
        shareLabel = view.findViewById(R.id.fragment_today_default_share_long_button_text_view);

        closeCard = view.findViewById(R.id.fragment_today_default_close_action_card);
        backgroundImageView = view.findViewById(R.id.fragment_today_default_close_text_view);

        sourcesLink = view.findViewById(R.id.fragment_today_default_citation_view_action);

        // These views are only hidden here, and nothing in this class shows them again.
        if (!isDataLoaded) {
            favoriteCard.setVisibility(View.GONE);
            shareCard.setVisibility(View.GONE);

            sourcesLink.setVisibility(View.GONE);

            citationLabel.setVisibility(View.GONE);
            citationDescription.setVisibility(View.GONE);
            citationsView.setVisibility(View.GONE);
        }

        setupCloseButton();

        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            // On phones the header image is 44% of the screen height, floored to an int. For
            // example, a height of 2000 gives 880. Tablets keep the height set in the layout.
            imageView.getLayoutParams().height = (int) Math.floor(Screen.getHeight(requireActivity()) * .44);
        }

        return view;
    }
}
