/*
 * Shows a content item with title and category text over an image, followed by a WebView body,
 * citation views and save, share and close cards. onCreateView must run first to assign these
 * views, most of which are inherited fields. bindContentViews runs the base binding, loads the
 * image and chooses white or black text from the page's IMAGEGRADIENT value. It then fills the
 * title, the category and the WebView. The body comes from HTMLDOCUMENT for FEATURED pages and
 * from HTML for all other types.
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

import java.util.Locale;

public class TodayTextOverImageFragment extends TodayContentFragment {

    public ImageView imageView;
    public TextView titleText;
    public TextView categoryText;
    public String imageGradient;

    @Override
    public void bindContentViews() {
        // The base binding runs before this class adds its image, its text colours and the WebView
        // body.
        super.bindContentViews();

        if (imageView != null) {
            // The image uses the TODAYCONTENTITEMIMAGEURL key, which differs from the key the
            // default layout uses.
            loadImage(imageView, page.getImageUrlForType("TODAYCONTENTITEMIMAGEURL"));
        }

        // toUpperCase needs a non-null value here. Locale.ROOT keeps the uppercasing free of
        // locale rules, so "light" and "Light" both become "LIGHT".
        String gradient = page.getImageUrlForType("IMAGEGRADIENT").toUpperCase(Locale.ROOT);

        // A light gradient needs light text, anything else dark text
        int textColor;
        switch (gradient) {
            case "LIGHT":
                // The colour is read through titleText's context, so titleText must already be
                // assigned when this runs.
                textColor = ContextCompat.getColor(titleText.getContext(), R.color.white);
                break;
            default:
                textColor = ContextCompat.getColor(titleText.getContext(), R.color.black);
                break;
        }

        if (categoryText != null) {
            categoryText.setText(page.getCategoryText(getActivity()));
            // The category and the title get the same colour, so both read alike against the
            // gradient.
            categoryText.setTextColor(textColor);
        }

        if (titleText != null) {
            titleText.setText(HtmlUtils.fromHtml(page.getContentElementForType("TITLE")));
            titleText.setTextColor(textColor);
        }

        if (webView != null) {
            webView.setContentDescription(HtmlUtils.fromHtml(page.getContentElementForType("ACCESSIBILITYHTML")).toString());
            final WebSettings webSettings = webView.getSettings();
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setDefaultFontSize(18);
            // ContentType.valueOf throws if the page type names no enum constant. FEATURED reads
            // HTMLDOCUMENT and every other type reads HTML.
            if(ContentType.valueOf(page.getType()) == ContentType.FEATURED) {
                String formattedAssessment = TopLevelExtensionsKt.formatHtml(requireActivity(), page.getContentElementForType("HTMLDOCUMENT"));
                // With an empty base URL and a charset in the MIME type, the formatted string is
                // loaded as the full document with UTF-8 text.
                webView.loadDataWithBaseURL("", formattedAssessment, "text/html; charset=UTF-8", null, null);
            } else {
                String formattedAssessment = TopLevelExtensionsKt.formatHtml(requireActivity(), page.getContentElementForType("HTML"));
                webView.loadDataWithBaseURL("", formattedAssessment, "text/html; charset=UTF-8", null, null);
            }
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_text_over_image, container, false);

        scrollView = view.findViewById(R.id.fragment_today_text_over_image_scroll_view);

        webView = view.findViewById(R.id.fragment_today_text_over_image_web_view);
        // The WebView background gets the app background colour so the area around the HTML
        // matches the screen.
        webView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorBackground));

        recyclerView = view.findViewById(R.id.recycler_view);
        if (adapter == null) {
            // The adapter is created only once, from the cells and load flags current at that
            // time.
            adapter = new RecyclerViewAdapter<>(getActivity(), cells, isDataLoaded, isDataFound);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        imageView = view.findViewById(R.id.fragment_today_text_over_image_image_view);
        // Clipping to the outline means the image is drawn only inside the outline taken from its
        // background.
        imageView.setClipToOutline(true);

        titleText = view.findViewById(R.id.fragment_today_text_over_image_title_text_view);
        categoryText = view.findViewById(R.id.fragment_today_text_over_image_category_text_view);

        citationsView = view.findViewById(R.id.fragment_today_text_over_image_divider_view);
        citationLabel = view.findViewById(R.id.fragment_today_text_over_image_citation_label);
        citationDescription = view.findViewById(R.id.fragment_today_text_over_image_citation_description);

        favoriteCard = view.findViewById(R.id.fragment_today_text_over_image_save_action_card);
        favoriteLabel = view.findViewById(R.id.fragment_today_text_over_image_save_long_button_text_view);

        shareCard = view.findViewById(R.id.fragment_today_text_over_image_share_action_card);
        shareLabel = view.findViewById(R.id.fragment_today_text_over_image_share_long_button_text_view);

        closeCard = view.findViewById(R.id.fragment_today_text_over_image_close_action_card);
        backgroundImageView = view.findViewById(R.id.fragment_today_text_over_image_close_text_view);

        sourcesLink = view.findViewById(R.id.fragment_today_text_over_image_citation_view_action);

        // Until data has loaded, the action cards, the sources link and the citation views are
        // hidden, and this class never shows them again.
        if (!isDataLoaded) {
            favoriteCard.setVisibility(View.GONE);
            shareCard.setVisibility(View.GONE);

            sourcesLink.setVisibility(View.GONE);

            citationLabel.setVisibility(View.GONE);
            citationDescription.setVisibility(View.GONE);
            citationsView.setVisibility(View.GONE);
        }

        setupCloseButton();

        return view;
    }
}
