/*
 * Shows one daily content page for a package item. loadData sends a content request. The response
 * callbacks then either bind the first returned page into the scroll view (web view, favorite,
 * share and citation controls), or switch the recycler view to a single empty cell with a retry
 * action. The recycler view and the scroll view take turns on screen: the recycler shows loading
 * or error cells, the scroll view shows content, and the web view's page-finished callback flips
 * them. The inherited isDataLoaded and isDataFound flags gate reloading, state restoration and
 * that callback, while page, package item, scroll offset and web view height travel through the
 * saved-state bundle.
 */
package edu.alrizo.alrizo.fragment.today.content;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.alrizo.patient.R;

import edu.alrizo.library.datahelper.DataHelper;
import edu.alrizo.library.interfaces.WebServiceRequestListener;
import edu.alrizo.library.model.cell.BaseCell;
import edu.alrizo.library.model.cell.CellType;
import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.RequestCode;
import edu.alrizo.alrizo.Urls;
import edu.alrizo.alrizo.activity.today.RequestAuthenticationActivity;
import edu.alrizo.alrizo.extension.AnalyticsExtensionsKt;
import edu.alrizo.alrizo.fragment.base.authentication.BaseUnauthenticatedFragment;
import edu.alrizo.alrizo.fragment.content.ContentType;
import edu.alrizo.alrizo.model.daily.PackageItem;
import edu.alrizo.alrizo.model.daily.Page;
import edu.alrizo.alrizo.model.daily.Source;
import edu.alrizo.alrizo.model.request.content.ContentRequest;
import edu.alrizo.alrizo.model.request.daily.FavoritesUpdateRequest;
import edu.alrizo.alrizo.model.response.ContentResponse;
import edu.alrizo.alrizo.model.response.FavoritesResponse;
import edu.alrizo.alrizo.utility.HtmlUtils;
import edu.alrizo.alrizo.utility.Screen;
import edu.alrizo.alrizo.utility.TealiumHelper;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * The generic argument ties the inherited request callbacks to ContentResponse. Most view fields
 * are null-checked before use, so a layout may lack them. recyclerView, and webView when
 * restoring, are used without a check and must be assigned.
 */
public class TodayContentFragment extends BaseUnauthenticatedFragment<ContentResponse> {

    // UI Elements
    public RecyclerView recyclerView;
    public CardView closeCard;

    public PackageItem packageItem;
    public ImageView logoImageView;
    public ImageView headerImageView;
    public TextView shareLabel;
    public TextView favoriteLabel;
    public NestedScrollView scrollView;

    public ImageView backgroundImageView;

    // Card Views
    public CardView shareCard;
    public CardView favoriteCard;

    // Content Views
    public WebView webView;

    // Citation
    public TextView sourcesLink;
    public TextView citationLabel;
    public TextView citationDescription;
    public View citationsView;

    // Api content
    public Page page;

    /**
     * Handed to the adapter. It is replaced with a fresh list, never cleared, whenever the display
     * state changes.
     */
    public List<BaseCell> cells = new ArrayList<>();

    /**
     * Set by the listeners in loadImage and loadRoundedImage once Glide finishes or fails.
     */
    public boolean imageLoaded = false;
    public boolean imageFailed = false;

    // For Saving/Restoring State
    public int scrollY = 0;
    /**
     * A height of zero means no web view state was saved, so onActivityCreated skips restoring the
     * web view.
     */
    public int webViewHeight = 0;

    @Override
    public void onRequestFailure(ContentResponse response) {
        super.onRequestFailure(response);
        isDataFound = false;
        isDataLoaded = true;
        setupErrorInformation();
        reportTechnicalError(getStringResource(R.string.fragment_today_content_error_title));
        // A single EMPTY cell, which the adapter draws with the title, icon and retry action set
        // in setupErrorInformation.
        cells = new ArrayList<>();
        cells.add(new BaseCell(CellType.EMPTY));
        adapter.setDataLoaded(isDataLoaded);
        adapter.setDataFound(isDataFound);
        recyclerView.setVisibility(View.VISIBLE);

        if (webView != null && scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }
        // The adapter gets a copy, so later reassignments of cells do not change what it displays.
        adapter.setItems(new ArrayList<>(cells));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestSuccess(ContentResponse response) {
        super.onRequestSuccess(response);

        if (response != null && response.getContent() != null && response.getContent().getPages() != null) {
            isDataLoaded = true;
            isDataFound = response.getContent().getPages().size() > 0;
            adapter.setDataLoaded(isDataLoaded);
            adapter.setDataFound(isDataFound);

            cells = new ArrayList<>();
            if (isDataFound) {
                // The recycler is left visible with the emptied list until the web view reports
                // its page finished and hides it.
                adapter.setItems(cells);

                // Setup Data
                page = response.getContent().getPages().get(0);
                bindContentViews();
            } else {
                onRequestFailure(response);
            }
        } else {
            onRequestFailure(response);
        }
    }

    /**
     * Reports a technical error for the today screen
     * @param message The error description
     */
    private void reportTechnicalError(String message) {
        trackTechnicalError(getTrackingString(R.string.screen_name_today), message);
    }

    private void setupErrorInformation() {
        // Arguments are the title, two null fields, the icon drawable, the retry label and the
        // retry callback.
        adapter.setEmptyCellProperties(getStringResource(R.string.fragment_today_content_error_title), null, null, R.drawable.alrizo_universal_general_tab_daily, getStringResource(R.string.retry), this::onRetryClicked);
    }

    /*
    Webview Inner Class
     */
    private class WebViewClient extends android.webkit.WebViewClient {

        /**
         * Returning true stops the WebView from navigating itself, so every link tap is handed to
         * an external viewer instead.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)  {
            if(request != null && request.getUrl() != null) {
                openExternalUri(request.getUrl());
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url != null) {
                openExternalUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isDataFound) {
                return;
            }
            if (scrollView != null) {
                scrollView.setVisibility(View.VISIBLE);
            }
            if (favoriteCard != null) {
                favoriteCard.setVisibility(View.VISIBLE);
            }
            if (shareCard != null) {
                shareCard.setVisibility(View.VISIBLE);
            }
            if (sourcesLink != null) {
                sourcesLink.setVisibility(View.VISIBLE);
            }
            if (citationLabel != null) {
                citationLabel.setVisibility(View.VISIBLE);
            }
            if (citationDescription != null) {
                citationDescription.setVisibility(View.VISIBLE);
            }
            if (citationsView != null) {
                citationsView.setVisibility(View.VISIBLE);
            }

            recyclerView.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (request != null && !request.isForMainFrame()) {
                return;
            }
            // A main-frame error switches the whole screen to the error state.
            onRequestFailure(null);
        }
    }

    /*
    Item Clicks
     */

    private void openExternalUrl(String url) {
        // Any failure, such as no app able to view the URL, is printed and swallowed, so a link
        // tap may silently do nothing.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openExternalUri(Uri uri) {
        try {
            startExternalActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The result comes back in onActivityResult, which retries addToFavorites on success.
     */
    public final void startAuthentication() {
        startActivityForResult(new Intent(getActivity(), RequestAuthenticationActivity.class), RequestCode.REQUEST_AUTHORIZATION);
    }

    /**
     * Does nothing without an identity. It needs a loaded page with at least one category, because
     * the first category id goes into the request. It reuses the request and dataHelper fields,
     * replacing the helper that loaded the content.
     */
    public final void addToFavorites() {
        if (getCurrentIdentity() != null) {
            request = new FavoritesUpdateRequest("ExampleClientApp", Urls.McAppUrl.Companion.get(Urls.McAppUrl.UPDATE_FAVORITES), getCurrentIdentity().getSessionId(), "SAVE", page.getId(), page.getCategories().get(0).getId());
            dataHelper = new DataHelper<>(getActivity(), FavoritesResponse.class, request, new WebServiceRequestListener() {
                @Override
                public void onRequestStarted() {

                }

                @Override
                public void onRequestEnded() {

                }

                @Override
                public void onRequestSuccess(MobileResponse microServiceResponse) {
                    // The context is checked because the response may arrive after the fragment
                    // has detached.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), R.string.fragment_today_add_to_favorites_successful, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onRequestFailure(MobileResponse microServiceResponse) {
                    if (getContext() != null) {
                        reportTechnicalError(getStringResource(R.string.fragment_today_add_to_favorites_unsuccessful));
                        Toast.makeText(getContext(), R.string.fragment_today_add_to_favorites_unsuccessful, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onRequestCancelled() { }
            }, getAzureAccessToken(), getDeviceId());
            dataHelper.attemptRequest();
        }
    }

    /*
    Event Handlers
     */
    public final void onCloseClicked(View view) {
        getActivity().finish();
    }

    public final void onFavoriteClicked(View view) {
        trackFavoriteEvent(getContentTitle());
        // An identity counts as signed in only if it has accounts or a session id; otherwise the
        // user is sent to authenticate first.
        if (getCurrentIdentity() != null && (getCurrentIdentity().getAccounts() != null || getCurrentIdentity().getSessionId() != null)) {
            addToFavorites();
        } else {
            startAuthentication();
        }
    }

    public final void onShareClicked(View view) {
        trackShareEvent(getContentTitle());
        formatForSharing();
    }

    /**
     * Clearing the flag is required, since loadData returns immediately while isDataLoaded is
     * true.
     */
    public final void onRetryClicked(View view) {
        isDataLoaded = false;
        loadData();
    }

    public final void onSourceClicked(Source source, View view) {
        // launchCustomTab ignores a null or empty URL, so a source without a URL does nothing
        // here.
        launchCustomTab(source.getSourceUrl());
    }

    public final void onDefaultSourceClicked(String url, View view) {
        launchCustomTab(url);
    }

    /**
     * Setup click events for the close button
     */
    public void setupCloseButton() {
        // The close card stays in its layout-defined visibility unless it exists, in which case it
        // is shown.
        if (closeCard != null) {
            closeCard.setOnClickListener(this::onCloseClicked);
            closeCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds click handlers, citation text and the web view client for the loaded page
     */
    public void bindContentViews() {
        // Favorite Card
        if (favoriteCard != null) {
            // Signing in is not checked here; onFavoriteClicked decides between saving and
            // authentication.
            favoriteCard.setOnClickListener(this::onFavoriteClicked);

            if (favoriteLabel != null) {
                // Tint the start drawable of the label white
                Drawable[] relativeDrawables = favoriteLabel.getCompoundDrawablesRelative();
                // Index 0 of the relative compound drawables is the start drawable; the array
                // order is start, top, end, bottom.
                relativeDrawables[0].setTint(ContextCompat.getColor(favoriteLabel.getContext(), R.color.white));
            }
        }

        if (shareCard != null) {
            shareCard.setOnClickListener(this::onShareClicked);
            if (shareLabel != null) {
                // Tint the start drawable of the label white
                Drawable[] relativeDrawables = shareLabel.getCompoundDrawablesRelative();
                relativeDrawables[0].setTint(ContextCompat.getColor(shareLabel.getContext(), R.color.white));
            }
        }

        if (citationLabel != null) {
            citationLabel.setText(getStringResource(R.string.fragment_today_citation_label));
        }
        if (citationDescription != null) {
            citationDescription.setText(getStringResource(R.string.fragment_today_citation_description));
        }

        // Each loop pass replaces the previous listener, so only the last source decides the
        // click. Example: with two sources, the first having a URL and the second not, tapping
        // opens the fixed default address.
        if (sourcesLink != null && page.getSources() != null) {
            for (Source source : page.getSources()) {
                if (source.getSourceUrl() != null) {
                    sourcesLink.setOnClickListener(view -> onSourceClicked(source, view));
                } else {
                    sourcesLink.setOnClickListener(view -> onDefaultSourceClicked("https://www.healthsite.example", view));
                }
            }
        }

        if (webView != null) {
            // A new client instance on every bind; each one reads this fragment's current flags
            // and views.
            webView.setWebViewClient(new WebViewClient());
        }
    }

    /**
     * Blank titles are not tracked. The event detail map combines the today, content-engagement
     * and favorite strings.
     */
    public final void trackFavoriteEvent(String title) {
        if (title != null && !title.isEmpty()) {
            TealiumHelper.trackEvent(getTrackingData(title, AnalyticsExtensionsKt.getEventDetailMap(getString(R.string.event_today), getString(R.string.event_type_content_engagement), getString(R.string.event_detail_favorite))));
        }
    }

    /**
     * Same filtering as trackFavoriteEvent, but with the share detail string.
     */
    public final void trackShareEvent(String title) {
        if (title != null && !title.isEmpty()) {
            TealiumHelper.trackEvent(getTrackingData(title, AnalyticsExtensionsKt.getEventDetailMap(getString(R.string.event_today), getString(R.string.event_type_content_engagement), getString(R.string.event_detail_share))));
        }
    }

    @Override
    public void formatForSharing() {
        if (page != null) {
            shareContent();
        }
    }

    public final void shareContent() {
        String type = "text/plain";
        // Quote and tip fragment types advertise an image MIME type, though the extras built below
        // are still text.
        if (this instanceof TodayQuoteFragment || this instanceof TodayTipFragment || this instanceof TodayQuoteHtmlFragment) {
            type = "image/*";
        }

        // Title and subject are the same TITLE element with its HTML markup removed.
        String title = HtmlUtils.fromHtml(page.getContentElementForType("TITLE")).toString();
        String subject = HtmlUtils.fromHtml(page.getContentElementForType("TITLE")).toString();
        String url = page.getShareUrl();

        String extraText;
        String contentType;
        // valueOf throws IllegalArgumentException if the page type is not a ContentType constant,
        // so such types fall through to the default branch.
        try {
            // Example: a page type that matches no ContentType constant makes valueOf throw,
            // contentType becomes the empty string, and the switch reaches default with no extra
            // text.
            contentType = ContentType.valueOf(page.getType()).toString();
        } catch (IllegalArgumentException e) {
            contentType = "";
        }
        switch (contentType){
            case "RECIPE":
            case "ARTICLE":
                extraText = getString(R.string.bottom_sheet_daily_share_dialog_article_extra_text);
                break;
            case "VIDEO":
            case "RECIPEVIDEO":
            case "NEWS":
            case "NEWSVIDEO":
                extraText = getString(R.string.bottom_sheet_daily_share_dialog_video_extra_text);
                break;
            case "TIP":
                extraText = getString(R.string.bottom_sheet_daily_share_dialog_tip_extra_text);
                break;
            case "BIO":
                extraText = getString(R.string.bottom_sheet_daily_share_dialog_bio_extra_text);
                break;
            case "INFOGRAPHIC":
                extraText = getString(R.string.bottom_sheet_daily_share_dialog_infographic_extra_text);
                break;
            case "QUOTE":
            case "QUOTEHTML":
                extraText = getString(R.string.bottom_sheet_daily_share_dialog_quote_extra_text);
                break;
            case "SYNDICATED":
                extraText = getString(R.string.bottom_sheet_daily_share_dialog_health_information_extra_text);
                break;
            default:
                extraText = "";
        }

        try {
            Intent intent = new Intent();
            intent.setType(type);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // Example: extra text "Read this" and URL u produce "Read this u" followed by CRLF.
            // With the default branch the text starts with a single space.
            intent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s\r\n", extraText, url));
            startExternalActivity(Intent.createChooser(intent, getResources().getText(R.string.menu_share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getAnalyticsScreenName() {
        // Needs an attached context and a non-null packageItem, whose name fills the format
        // placeholder.
        return String.format(getContext().getString(R.string.event_detail_today_content), packageItem.getName());
    }

    /**
     * Image support
     * @return url for the share image
     */
    public String getShareImageUrl() {
        // Asks the page for its image under the "List" key.
        return page.getImageUrl("List");
    }

    /**
     * Loads page (and manage request transactions)
     */
    @Override
    public void loadData() {
        // Runs only while no load has completed, so repeated calls after a success or failure do
        // nothing until onRetryClicked resets the flag.
        if (!isDataLoaded) {
            request = new ContentRequest("ExampleClientApp", Urls.McAppUrl.Companion.get(Urls.McAppUrl.CONTENT_DETAIL), packageItem.getId(), packageItem.getCategory().getId());
            dataHelper = new DataHelper<>(getActivity(), ContentResponse.class, request, this, getDeviceId());
            // Both flags are reset before the request so the adapter shows the loading cell, not
            // stale found or empty state.
            isDataFound = false;
            isDataLoaded = false;

            recyclerView.setVisibility(View.VISIBLE);
            cells = new ArrayList<>();
            cells.add(new BaseCell(CellType.LOADING));

            adapter.setDataFound(isDataFound);
            adapter.setDataLoaded(isDataLoaded);
            adapter.setItems(cells);
            adapter.notifyDataSetChanged();

            // The request is sent only after the loading cell is on screen, because its callbacks
            // replace the adapter items.
            dataHelper.attemptRequest();
        }
    }

    public final String getContentTitle() {
        // A page with no TITLE element yields the screen name followed by " - " and nothing after
        // it.
        return getTrackingString(R.string.screen_name_today).concat(" - ").concat(page.getContentElementForType("TITLE") == null ? "" : page.getContentElementForType("TITLE"));
    }

    /**
     * For restoring this fragment to it's current state
     * @param savedInstanceState The bundle to restore from
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Restoration runs only when this instance already finished loading; otherwise the normal
        // load path shows the content. The web view state is restored only when a nonzero height
        // was saved, and that height is forced onto its layout params.
        super.onActivityCreated(savedInstanceState);
        if (isDataLoaded) {
            if (savedInstanceState != null) {
                // Grab saved data
                webViewHeight = savedInstanceState.getInt("WEB_VIEW_HEIGHT", webViewHeight);
                // Restore saved webview state and height
                if (webViewHeight != 0) {
                    webView.restoreState(savedInstanceState);
                    webView.getLayoutParams().height = webViewHeight;
                }
                // Restore scroll position of the scroll view
                scrollY = savedInstanceState.getInt("SCROLL_Y", scrollY);
                // Restore model objects
                page = savedInstanceState.getParcelable("PAGE");
                // Keys match those written in onSaveInstanceState; page and packageItem are taken
                // from the bundle when it is present.
                packageItem = savedInstanceState.getParcelable("PACKAGE_ITEM");
            }

            // Rebinding reattaches the click handlers and web view client, which are not part of
            // saved state.
            bindContentViews();

            if (scrollView != null && scrollY > 0) {
                scrollView.smoothScrollTo(0, scrollY);
            }
            // Content is revealed here directly instead of waiting for onPageFinished, since the
            // data was already loaded.
            recyclerView.setVisibility(View.GONE);
            if (scrollView != null) {
                scrollView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the authentication screen retries the favorite save.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCode.REQUEST_AUTHORIZATION) {
            addToFavorites();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The package item drives the content request and the analytics screen name, so it
            // must be present before loadData.
            packageItem = getArguments().getParcelable("PACKAGE_ITEM");
        }
    }

    /**
     * For saving this fragment's current data to state to restore later
     * @param savedInstanceState Bundle to restore state to
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Every key written here is read back in onActivityCreated; the scroll offset is saved
        // only if the scroll view exists.
        super.onSaveInstanceState(savedInstanceState);
        // ScrollView
        if (scrollView != null) {
            savedInstanceState.putInt("SCROLL_Y", scrollView.getScrollY());
        }
        // Webview
        if (webView != null) {
            savedInstanceState.putInt("WEB_VIEW_HEIGHT", webView.getHeight());
            webView.saveState(savedInstanceState);
        }
        // Model Objects
        if (page != null) {
            savedInstanceState.putParcelable("PAGE", page);
        }

        if (packageItem != null) {
            savedInstanceState.putParcelable("PACKAGE_ITEM", packageItem);
        }
    }

    public void loadImage(ImageView view, String url) {
        // Skipped while the activity is missing or finishing. Each listener returns false so Glide
        // still sets the drawable, then marks success or failure and calls onRequestEnded.
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            Glide.with(view.getContext())
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imageFailed = true;
                            onRequestEnded();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imageLoaded = true;
                            onRequestEnded();
                            return false;
                        }
                    })
                    .into(view);
        }
    }

    /**
     * Same guard as loadImage, but the caller's listener decides what happens on completion.
     */
    public void loadImageWithListener(ImageView view, String url, RequestListener<Drawable> listener) {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            Glide.with(view.getContext())
                    .load(url)
                    .listener(listener)
                    .into(view);
        }
    }

    /**
     * With a shadow the image is center-cropped and only its top corners are rounded; without one
     * it is center-inside with all corners rounded. The radius is 30dp converted to pixels for the
     * view's screen.
     */
    public void loadRoundedImage(ImageView view, String url, boolean hasImageShadow) {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            Glide.with(view.getContext())
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            imageFailed = true;
                            onRequestEnded();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            imageLoaded = true;
                            onRequestEnded();
                            return false;
                        }
                    })
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(hasImageShadow ? new CenterCrop() : new CenterInside(), new RoundedCornersTransformation((int) Screen.pxFromDp(view.getContext(), 30), 0, hasImageShadow ? RoundedCornersTransformation.CornerType.TOP : RoundedCornersTransformation.CornerType.ALL))))
                    .into(view);
        }
    }

    /**
     * Ignores a missing activity or a null or empty URL; otherwise opens the URL in a custom tab
     * with default styling.
     */
    private void launchCustomTab(String url) {
        if (getActivity() != null && url != null && !url.isEmpty()) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent =  builder.build();
            customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
        }
    }
}
