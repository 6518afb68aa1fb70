/*
 * Shows quote content as an HTML document in a WebView with JavaScript enabled, along with save,
 * share and close cards and a disabled recycler list. onCreateView binds the views and assigns the
 * inherited webView last. bindContentViews then runs the base binding and fills the WebView with
 * the page's HTML document, with its margin and padding removed.
 */
package edu.alrizo.alrizo.fragment.today.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.adapter.recycler.RecyclerViewAdapter;
import edu.alrizo.alrizo.utility.HtmlUtils;

public class TodayQuoteHtmlFragment extends TodayContentFragment {

    @Override
    public void bindContentViews() {
        super.bindContentViews();
        webView.setContentDescription(HtmlUtils.fromHtml(page.getContentElementForType("ACCESSIBILITYHTML")).toString());

        if (webView != null) {
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            // Of the layouts here, only this one enables JavaScript, so scripts inside the
            // document run.
            webView.getSettings().setJavaScriptEnabled(true);

            String assessment = page.getHtmlDocumentElmentWithMarginAndPaddingRemoved();
            // With an empty base URL and an explicit UTF-8 MIME type, the string is rendered as
            // the whole document.
            webView.loadDataWithBaseURL("", assessment, "text/html; charset=UTF-8", null, null);
        }
    }

    @Override
    public String getShareImageUrl() {
        // Sharing uses the page's ITEM image URL.
        return page.getImageUrl("ITEM");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_today_quotehtml, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        if (adapter == null) {
            // The adapter is built once from the inherited cells and load flags and is reused on
            // later view creations.
            adapter = new RecyclerViewAdapter<>(getActivity(), cells, isDataLoaded, isDataFound);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEnabled(false);

        favoriteCard = view.findViewById(R.id.fragment_today_quotehtml_save_action_card);
        logoImageView = view.findViewById(R.id.fragment_today_quotehtml_save_text_view);

        shareCard = view.findViewById(R.id.fragment_today_quotehtml_share_action_card);
        headerImageView = view.findViewById(R.id.fragment_today_quotehtml_share_text_view);

        closeCard = view.findViewById(R.id.fragment_today_quotehtml_close_action_card);
        backgroundImageView = view.findViewById(R.id.fragment_today_quotehtml_close_text_view);

        // The save and share cards are hidden until the data has loaded.
        if (!isDataLoaded) {
            favoriteCard.setVisibility(View.GONE);
            shareCard.setVisibility(View.GONE);
        }

        setupCloseButton();

        // webView is assigned only here, so bindContentViews must run after onCreateView for the
        // body to load.
        webView = view.findViewById(R.id.fragment_today_quotehtml_web_view);

        return view;
    }
}
