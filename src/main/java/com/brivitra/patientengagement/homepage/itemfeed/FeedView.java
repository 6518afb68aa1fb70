/*
 * Hosts the home page feed: it inflates a layout holding a RecyclerView and an error banner,
 * observes the feed LiveData from HomePageFeedLiveModel, and renders its subjects through
 * FeedAdapter. Scroll position is turned into a collapse value from 0 (expanded) to 1 (collapsed)
 * between two header offsets; that value drives snapping, header spacing and the progress reported
 * to the FeedListener. bind must run before rendering or setReadyForDisplay do anything, and
 * nothing is drawn until setReadyForDisplay(true) has been called. FastPass offer results return
 * through handlePostResponse and handlePostFailure, while menu and URI launches are forwarded to
 * the listener, whose default implementation routes them to the deep link component.
 */
package com.brivitra.patientengagement.homepage.itemfeed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GErrorBannerView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomePageDimens;
import com.brivitra.patientengagement.homepage.MenuLaunchHandler;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FastPassFeedCell;
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.FeedCellViewHolder;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.HomePageFeedLiveModel;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.RespondToOfferResponse;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.Subject;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.UpcomingVisitFeedItem;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A view that contains the Home Page's Feed.
 */
public class FeedView extends FrameLayout implements HomePageFeedLiveModel.FeedObserver, H2GErrorBannerView.IH2GErrorBannerListener, FastPassFeedItem.IFeedCellPostResponseListener, MenuLaunchHandler {
    @NonNull
    private RecyclerView recyclerView;
    @NonNull
    private LinearLayoutManager layoutManager;
    @NonNull
    private FeedAdapter adapter;
    /**
     * Null until bind runs; renderFeed, setReadyForDisplay and the banner callbacks all read it.
     */
    private HomePageFeedLiveModel liveModel;
    private H2GErrorBannerView h2gErrorBanner;
    private FeedListener listener;
    /**
     * True while a programmatic smooth scroll is running, so the idle callback does not snap over
     * it; a user drag sets it back to false.
     */
    private boolean autoScrolling;
    /**
     * Header offsets in pixels. pendingExpandedOffset holds an expanded offset requested before
     * the view was ready, and 0 there means nothing is pending.
     */
    private int fullyCollapsedOffset, fullyExpandedOffset, pendingExpandedOffset;
    private UserContext userContext;
    /**
     * Set from the sign of each scroll delta and by setFullyExpandedOffset; snapToNearestEdge
     * picks its threshold from it.
     */
    private ScrollDirection scrollDirection;
    /**
     * Gates rendering: until it is true, renderFeed returns before touching the adapter and
     * expanded offsets are only stored as pending.
     */
    private boolean readyForDisplay;

    /**
     * One-shot flag set by performFeedAction; the next onScrolled call consumes it and clears it.
     */
    private boolean scrollSuppressed = false;

    public enum ScrollDirection { UP, DOWN }

    /**
     * Receives accessibility focus requests and collapse progress, and, through MenuLaunchHandler,
     * every menu and URI launch that FeedView forwards.
     */
    public interface FeedListener extends MenuLaunchHandler {
        void onAccessibilityFocusRequested(FeedView source);
        void onCollapseProgress(float progressValue);
    }

    /**
     * Each constructor calls initViews, so the recycler view, layout manager, adapter and banner
     * exist before any other method runs.
     */
    public FeedView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public FeedView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public FeedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public FeedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public HomePageFeedLiveModel getLiveModel() {
        return liveModel;
    }

    public boolean getReadyForDisplay() {
        return readyForDisplay;
    }

    public RecyclerView getRecyclerView() { return recyclerView; }

    /**
     * Stores the header offsets, listener and user context, wires the adapter back to this view,
     * and registers this view as the LiveData observer so that each feed change reaches onChanged.
     */
    public void bind(LifecycleOwner lifecycleOwner,
                     UserContext userContext,
                     int fullyCollapsedOffset,
                     int fullyExpandedOffset,
                     HomePageFeedLiveModel feedLiveModel,
                     FeedListener listener) {
        this.fullyCollapsedOffset = fullyCollapsedOffset;
        this.fullyExpandedOffset = fullyExpandedOffset;
        // Spacer heights are passed with the expanded offset first and the collapsed offset
        // second, in the same order setFullyExpandedOffset uses.
        this.adapter.setSpacerHeights(fullyExpandedOffset, fullyCollapsedOffset);
        this.userContext = userContext;
        this.listener = listener;

        this.adapter.setUserContext(userContext);
        this.adapter.setFeedContainer(this);
        this.adapter.setPostResponseListener(this);

        liveModel = feedLiveModel;
        LiveData<List<Subject>> liveData = liveModel.observeFeed(getContext(), this.userContext);
        liveData.observe(lifecycleOwner, this);
        // A non-empty list already held by the LiveData is rendered at once instead of waiting for
        // the next change.
        if (liveData.getValue() != null && liveData.getValue().size() > 0) {
            renderFeed(liveData.getValue());
        }
    }

    /**
     * Shows the banner only when all three conditions hold: the caller has content, the model's
     * feed item list is non-empty, and the review card has not been marked loaded. An empty or
     * null item list hides it even when hasContent is true.
     */
    public void updateErrorBannerVisibility(boolean hasContent) {
        setH2GErrorBannerVisibility(hasContent &&
                liveModel.getFeedItems() != null &&
                !liveModel.getFeedItems().isEmpty() &&
                !liveModel.isReviewCardLoaded());
    }

    /**
     * Walks up the parent chain recursively and returns the first ancestor FrameLayout whose id is
     * wp_top_level. The argument itself is never tested, and the walk returns null when it reaches
     * a null parent or a parent that is not a ViewGroup.
     */
    private static FrameLayout findTopLevelFrame(ViewGroup viewGroup) {
        if(viewGroup == null || viewGroup.getParent() == null || !(viewGroup.getParent() instanceof ViewGroup)) {
            return null;
        } else if(((ViewGroup)viewGroup.getParent()).getId() == R.id.wp_top_level && viewGroup.getParent() instanceof FrameLayout) {
            return (FrameLayout)viewGroup.getParent();
        } else {
            return findTopLevelFrame((ViewGroup)viewGroup.getParent());
        }
    }

    /**
     * getRootView returns the view itself once it is the top of the hierarchy, so the recursion
     * ends there and returns that topmost view.
     */
    private View findRootView(View view) {
        if(view.getRootView() != null && view.getRootView() != view) {
            return findRootView(view.getRootView());
        } else {
            return view;
        }
    }

    /**
     * The checks run in a fixed order: model still loading shows placeholder items; person feature
     * still loading shows the loading state; person feature failed shows the proxy error card.
     * Only after all three pass are the subjects handed to the adapter and the banner decided.
     */
    public void renderFeed(List<Subject> subjects) {
        if (liveModel.getLoadingStatus() == LiveModel.LoadingStatus.LOADING) {
            adapter.showLoadingItems(true);
            return;
        }
        // A null person is treated as UNKNOWN, which matches neither the LOADING nor the FAILED
        // branch, so rendering continues.
        IAuthenticationComponentAPI.FeatureLoadStatus proxyNameStatus = (liveModel.getPerson() != null) ? liveModel.getPerson().getFeatureLoadStatus() : IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;
        if (proxyNameStatus == IAuthenticationComponentAPI.FeatureLoadStatus.LOADING) {
            setLoadingState();
            return;
        }
        proxyNameStatus = (liveModel.getPerson() != null) ? liveModel.getPerson().getFeatureLoadStatus() : IAuthenticationComponentAPI.FeatureLoadStatus.UNKNOWN;
        if (proxyNameStatus == IAuthenticationComponentAPI.FeatureLoadStatus.FAILED) {
            showProxyError(liveModel.getPerson());
            return;
        }

        // The skip flag is cleared before the readiness check, so it is reset even when the view
        // is not yet ready and nothing gets drawn.
        liveModel.setSkipNextRefresh(false);
        if (!readyForDisplay) { return; }

        // A null list keeps whatever subjects the adapter already holds, but the banner check and
        // the scroll to top still run.
        if (subjects != null) {
            adapter.setSubjects(getContext(), subjects, liveModel.getPerson());
        }
        // Despite its name, this flag depends only on the model's feed item list being non-empty
        // and the review card not being loaded.
        boolean hasH2GError = liveModel.getFeedItems() != null &&
                liveModel.getFeedItems().size() > 0 &&
                !liveModel.isReviewCardLoaded();
        if(hasH2GError){
            setH2GErrorBannerVisibility(true);

            //The error view needs to be scrollable on the Feed
            //We need to add it to the top level view so that it scrolls over the tab bar
            //     -Also on the feed the error view will be as wide as the feed/tabs, but when the feed collapses
            //      the error view will resize to be inline with the content
            ViewGroup topLevelFrame = findTopLevelFrame(this);
            // A view can have only one parent, so the banner is removed from its current parent
            // before being added to the top-level frame. It keeps its existing layout params
            // there, so it sits in the same place while scrolling over the tab bar.
            if(topLevelFrame != null){
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) h2gErrorBanner.getLayoutParams();
                ((ViewGroup)h2gErrorBanner.getParent()).removeView(h2gErrorBanner);
                topLevelFrame.addView(h2gErrorBanner, params);
            }
            if(liveModel.getFeedItems().size() > 0){
                ((PEOrganizationInfo) liveModel.getFeedItems().get(0)).getOrganizationName();
            }
            // Resets the banner text after every render that shows the banner, using the same
            // string initViews sets.
            h2gErrorBanner.setBannerText(getResources().getString(R.string.wp_home_feed_h2g_toast_error));
        }else{
            setH2GErrorBannerVisibility(false);
        }
        // Every full render ends by smooth scrolling to position 0, so new content always appears
        // with the header expanded.
        scrollToTop();
    }

    @Override
    public void onFeedItemChanged(List<Subject> itemsToRemove, FeedItem feedItem) {
        FeedAdapter feedAdapter = this.adapter;
        if (feedAdapter.removeItem(itemsToRemove, feedItem) && AccessibilityUtil.isTalkBackEnabled(getContext())) {
            scrollToTop();
            listener.onAccessibilityFocusRequested(this);
        }
    }

    @Override
    public void onChanged(List<Subject> subjects) {
        renderFeed(subjects);
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
    * Set the spacer at the top of the feed so that the card layout is as tall as the collapsed header.
    * Note that this doesn't affect the scrolling limits of the recycler view, and
    * the list must be scrolled for this to take effect.
    *
    * @param headerOffsetInPixels the overlapping header height in pixels
    */
    public void setFullyCollapsedOffset(int headerOffsetInPixels){
        fullyCollapsedOffset = headerOffsetInPixels;
    }

    /**
     * Before the view is ready the value is only kept as pending. Once ready, a changed value
     * updates the spacer heights and snaps without animation. For example, going from 400 to 600
     * sets DOWN, so the snap uses the 0.8 threshold.
     */
    public void setFullyExpandedOffset(int headerOffsetInPixels) {
        if (!readyForDisplay) {
            pendingExpandedOffset = headerOffsetInPixels;
            return;
        }

        int currentOffsetInPixels = fullyExpandedOffset;
        if (currentOffsetInPixels != headerOffsetInPixels) {
            // Unreachable in practice because initViews always creates the adapter, but it keeps
            // the offset unchanged if the adapter is ever missing.
            if (adapter == null) {
                return;
            }
            ScrollDirection direction = (headerOffsetInPixels > currentOffsetInPixels)
                ? ScrollDirection.DOWN
                : ScrollDirection.UP;

            fullyExpandedOffset = headerOffsetInPixels;
            adapter.setSpacerHeights(headerOffsetInPixels, fullyCollapsedOffset);
            scrollDirection = direction;
            snapToNearestEdge(false);
        }
    }

    /**
     * Acts only when the flag actually changes and the model is bound; a call made before bind is
     * ignored and leaves the flag false.
     */
    public void setReadyForDisplay(boolean isReady) {
        if ((readyForDisplay != isReady) && (liveModel != null)) {
            readyForDisplay = isReady;

            // The flag is set first because setFullyExpandedOffset would otherwise store the value
            // as pending again. The pending value is zeroed before the call so it is applied only
            // once.
            if (isReady && pendingExpandedOffset > 0) {
                int offset = pendingExpandedOffset;
                pendingExpandedOffset = 0;
                setFullyExpandedOffset(offset);
            }

            // Renders whatever non-empty list the model already holds, since changes delivered
            // while the view was not ready were dropped inside renderFeed.
            LiveData<List<Subject>> liveData = liveModel.observeFeed(getContext(), userContext);
            if (liveData != null && liveData.getValue() != null && liveData.getValue().size() > 0) {
                renderFeed(liveData.getValue());
            }
        }
    }

    /**
     * Smooth scrolls position 1 to the top, which leaves the header fully collapsed; nothing
     * happens when the feed is already collapsed.
     */
    public void expandFeed() {
        //The footer height used below is arbitrary. It should be larger than any feed we would realistically
        // have to show the entire list.
        float calculatedOffset = getCalculatedCollapseValue();
        if(calculatedOffset < 1f){
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this.getContext()) {
                @Override
                public int getVerticalSnapPreference() {
                    return SNAP_TO_START;
                }
            };
            smoothScroller.setTargetPosition(1);
            autoScrolling = true;
            // The temporary 3000dp footer makes the list tall enough for position 1 to reach the
            // top even when there are few feed items. applyHeaderOffset recomputes the footer on
            // later scrolls.
            adapter.setFooterHeight((int)UiUtil.convertDPtoPX(getContext(), 3000), recyclerView);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }

    /**
     * Scrolls position 0 to the top. autoScrolling is set so that the idle state at the end of
     * this scroll does not trigger another snap.
     */
    public void scrollToTop(){
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this.getContext()){
            @Override
            public int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(0);
        autoScrolling = true;
        layoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Scrolls to the top only when the feed is not fully collapsed; a collapse value of exactly 1
     * leaves the position alone.
     */
    public void ensureScrolledToTop() {
        float calculatedOffset = getCalculatedCollapseValue();
        if(calculatedOffset < 1f){
            scrollToTop();
        }
    }

    /**
     * Moves the list to one of two resting points: position 1 (header collapsed) or position 0
     * (header expanded). Which one is chosen depends on the scroll direction and how far the feed
     * is collapsed. For example, with direction UP and a value of 0.3, the list goes to position
     * 1; with DOWN and 0.5, it goes back to position 0. A fully collapsed feed is left where it
     * is.
     */
    private void snapToNearestEdge(boolean animate) {
        //How far the feed is collapsed, from 0 (expanded) to 1 (collapsed)
        float calculatedOffset = getCalculatedCollapseValue();
        //Only snap while the feed is not fully collapsed
        if(calculatedOffset < 1f) {
            // Either snap scroll to the top or to where the header collapses
            if ((scrollDirection == ScrollDirection.UP && calculatedOffset > .2f) ||//Scrolling up and more than 20% of the view covered
                    (scrollDirection == ScrollDirection.DOWN && calculatedOffset > .8f)) {// Scrolling down and more than 80% of the view covered
                if(animate){
                    LinearSmoothScroller scroller = new LinearSmoothScroller(this.getContext()) {
                        @Override
                        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // calculateSpeedPerPixel returns milliseconds per pixel, so doubling
                            // it makes snap animations take twice as long as a default smooth
                            // scroll.
                            return super.calculateSpeedPerPixel(displayMetrics) * 2;
                        }

                        @Override
                        public int getVerticalSnapPreference() {
                            return SNAP_TO_START;
                        }
                    };
                    scroller.setTargetPosition(1);
                    layoutManager.startSmoothScroll(scroller);
                } else {
                    // The non-animated path jumps straight to the position, as used when the
                    // expanded offset changes.
                    layoutManager.scrollToPosition(1);
                }
            } else {
                if(animate){
                    LinearSmoothScroller scroller = new LinearSmoothScroller(this.getContext()) {
                        @Override
                        public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            return super.calculateSpeedPerPixel(displayMetrics) * 2;
                        }

                        @Override
                        public int getVerticalSnapPreference() {
                            return SNAP_TO_START;
                        }
                    };
                    scroller.setTargetPosition(0);
                    layoutManager.startSmoothScroll(scroller);
                } else {
                    layoutManager.scrollToPosition(0);
                }
            }
        }
    }

    /**
     * Splits at the halfway point. A value of 0.7 calls expandFeed and collapses the header, 0.5
     * or below scrolls to the top, and exactly 1 does nothing.
     */
    public void settleScroll() {
        float calculatedOffset = getCalculatedCollapseValue();

        if (calculatedOffset < 1f && calculatedOffset > .5) {
            expandFeed();
        } else if (calculatedOffset <= .5) {
            scrollToTop();
        }
    }

    public void refreshBannerInsets() {
        if(h2gErrorBanner != null) {
            h2gErrorBanner.updateInsets(HomePageDimens.getInsets());
        }
    }

    /**
     * The flag must be set before dismissal, because removing the item makes the list scroll. That
     * scroll should only restore the top, not update direction, footer or progress.
     */
    public void performFeedAction(FeedItem feedItem, String completionMessage) {
        scrollSuppressed = true; //Suppress the next scroll handling while the item is dismissed

        liveModel.dismissItem(feedItem, completionMessage);
    }

    /**
     * Responses for items the adapter no longer holds are ignored. A successful decline dismisses
     * the card, while a successful accept shows it again and also dismisses the visit tied to the
     * existing appointment. A failure with an offer still ACTIVE shows the card again; any other
     * failure reloads the whole feed.
     */
    private void handleOfferResponse(FastPassFeedItem fastpassFeedCell, RespondToOfferResponse responseData) {
        if (adapter.indexOfItem(fastpassFeedCell) != -1) {
            RespondToOfferResponse.ResponseStatus status = responseData.getResponseStatus();
            if (status == RespondToOfferResponse.ResponseStatus.SUCCESS) {
                if (responseData.getRequestType() == FastPassFeedItem.RequestType.DECLINE) {
                    liveModel.dismissItem(fastpassFeedCell, null);
                } else if (responseData.getRequestType() == FastPassFeedItem.RequestType.ACCEPT) {
                    fastpassFeedCell.setHidden(false); // Show the card again

                    // The index is looked up again right before notifying, and a value of -1 skips
                    // the notification.
                    int position = adapter.indexOfItem(fastpassFeedCell);
                    if (position != -1) {
                        adapter.notifyItemChanged(position);
                    }

                    // Optimistically hide the visit that the user has the accepted offer for
                    if (responseData.getResponseStatus() == RespondToOfferResponse.ResponseStatus.SUCCESS && !StringUtils.isNullOrWhiteSpace(fastpassFeedCell.getExistingAppointmentCsn())) {
                        LiveData<List<Subject>> liveData = liveModel.observeFeed(getContext(), userContext);
                        FeedItem visitToRemove = null;
                        if (liveData.getValue() != null) {
                            for (Subject subject : liveData.getValue()) {
                                if (subject.getFeedItems() == null) {
                                    continue;
                                }
                                for (FeedItem fi : subject.getFeedItems()) {
                                    if (!(fi instanceof UpcomingVisitFeedItem)) {
                                        continue;
                                    }
                                    String csn = ((UpcomingVisitFeedItem) fi).getCsn();
                                    if (csn == null) {
                                        continue;
                                    }
                                    if (csn.equals(fastpassFeedCell.getExistingAppointmentCsn())) {
                                        visitToRemove = fi;
                                        break;
                                    }
                                }
                                // Stops the outer subject loop as soon as the inner loop has found
                                // a match, so at most one visit is dismissed.
                                if (visitToRemove != null) {
                                    break;
                                }
                            }
                        }
                        if (visitToRemove != null) {
                            liveModel.dismissItem(visitToRemove, null);
                        }
                    }
                }
            } else if (fastpassFeedCell.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE) {
                // Re-show card
                fastpassFeedCell.setHidden(false);
                int position = adapter.indexOfItem(fastpassFeedCell);
                if (position != -1) {
                    adapter.notifyItemChanged(position);
                }
            } else {
                //Refresh the feed
                launchMenuItem(getContext(), null, new FeedActionButtonsControl.ReloadAction());
            }

            // Show status display text
            if (!StringUtils.isNullOrWhiteSpace(responseData.getStatusDisplayText())) {
                ToastUtil.makeText(getContext(), responseData.getStatusDisplayText(), Toast.LENGTH_LONG).show();
            } else if (responseData.getResponseStatus() != RespondToOfferResponse.ResponseStatus.FAILURE &&
                    responseData.getResponseStatus() != RespondToOfferResponse.ResponseStatus.SUCCESS) {
                ToastUtil.makeText(getContext(), R.string.wp_home_feed_unspecified_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void launchMenuItem(Context context, IPEPerson person, IMenuItem menuItem) {
        if (listener != null) {
            listener.launchMenuItem(context, person, menuItem);
        }
    }

    @Override
    public void launchUri(Context context, IPEPerson person, String uri, String remoteOrgId) {
        if (listener != null) {
            listener.launchUri(context, person, uri, remoteOrgId);
        }
    }

    @Override
    public void handlePostFailure(AbstractFeedItem feedCell) {
        // Show a generic error and reset the FastPass cell
        if (feedCell instanceof FastPassFeedItem) {
            ToastUtil.makeText(getContext(), R.string.wp_home_feed_unspecified_error, Toast.LENGTH_LONG).show();
            int position = adapter.indexOfItem(feedCell);
            View feedItemView = layoutManager.findViewByPosition(position);
            if (feedItemView != null) {
                ViewGroup feedItemContent = (ViewGroup) feedItemView.findViewById(R.id.wp_feed_item_content);
                if (feedItemContent.getChildCount() > 0) {
                    View child = feedItemContent.getChildAt(0);
                    if (child instanceof FastPassFeedCell) {
                        ((FastPassFeedCell) child).hideLoading();
                    }
                }
            }
            if (position != -1) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void handlePostResponse(Object responseData, AbstractFeedItem feedCell) {
        if (feedCell instanceof FastPassFeedItem && responseData instanceof RespondToOfferResponse) {
            handleOfferResponse((FastPassFeedItem) feedCell, (RespondToOfferResponse) responseData);
        }
    }

    private void initViews(){
        // Inflating with a null root drops the layout params of the XML root, so the layout is
        // added with explicit MATCH_PARENT params.
        FrameLayout layout = (FrameLayout)LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_feed, null);
        addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        h2gErrorBanner = layout.findViewById(R.id.wp_hmp_h2g_banner);
        // setH2GErrorBannerVisibility and the accessibility traversal rely on this banner field
        // being assigned here, before any rendering.
        h2gErrorBanner.setTag("ACCESSIBILITY_H2G_ERROR_BANNER");
        h2gErrorBanner.setBannerText(getResources().getString(R.string.wp_home_feed_h2g_toast_error));
        h2gErrorBanner.setListener(this);
        setH2GErrorBannerVisibility(false);

        recyclerView = layout.findViewById(R.id.wp_home_recycler_view);
        adapter = new FeedAdapter(this, this, this);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // When a scroll comes to rest, the list snaps only if it was a user scroll; dragging marks
        // any running programmatic scroll as no longer automatic.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (!autoScrolling) {
                            snapToNearestEdge(true);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        autoScrolling = false;
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Consumes the one-shot flag from performFeedAction and only makes sure the feed
                // sits at the top.
                if (scrollSuppressed) { /* Scrolling was suppressed by performFeedAction; only make sure the feed is scrolled to the top. */
                    ensureScrolledToTop();
                    scrollSuppressed = false;
                } else {
                    super.onScrolled(recyclerView, dx, dy);
                    // A positive dy means the content moved upward, which is recorded as UP,
                    // toward the collapsed state.
                    FeedView.this.scrollDirection = (dy>0) ? ScrollDirection.UP : ScrollDirection.DOWN;
                    // The footer update is posted to the main looper so it runs in a later
                    // message, outside the current scroll callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            applyHeaderOffset();
                        }
                    });
                    notifyCollapseProgress();
                }
            }
        });
    }

    /**
     * Sets the footer height so that the feed items fill the space below the collapsed header
     * when the whole list is visible.
     */
    private void applyHeaderOffset() {
        // Adapter position 0 and 1 come before the feed items and the last position is the footer.
        // The footer grows only when the list is scrolled near the top and its end is visible, so
        // that it fills the space the items leave. For example, a 1800px view with a 300px
        // collapsed offset and 900px of items gives a 600px footer.
        int viewHeight = getMeasuredHeight();
        int topPosition = layoutManager.findFirstVisibleItemPosition();
        int bottomPosition = layoutManager.findLastVisibleItemPosition();
        int footerHeight = 0;
        if (topPosition == 0 || topPosition == 1) {
            // The last visible position must be at least the last feed item (count minus 2) for
            // the list end to count as reached.
            if (bottomPosition < adapter.getItemCount() - 2) {
                // If the bottom is not reached and the top is 0 or 1 then the filler does not need to change.
                footerHeight = 0;
            } else {
                int itemHeightSum = 0;
                // If the bottom is reached and the top is 0 or 1 then we need our filler to take up
                // the remaining space in the window

                //The feed items start at position 2 and the last position is the footer.
                for (int i = 2; i < adapter.getItemCount() - 1; i++) {
                    // findViewHolderForAdapterPosition returns null for items that are not laid
                    // out, so only bound, measured cells add to the sum.
                    RecyclerView.ViewHolder view = recyclerView.findViewHolderForAdapterPosition(i);
                    if (view != null && view instanceof FeedCellViewHolder) {
                        FeedCellViewHolder feedCellViewHolder = (FeedCellViewHolder) view;
                        if (feedCellViewHolder.getCell() != null) {
                            itemHeightSum += feedCellViewHolder.getCell().getMeasuredHeight();
                        }
                    }
                }
                footerHeight = viewHeight - fullyCollapsedOffset - itemHeightSum;
            }
        }
        adapter.setFooterHeight(footerHeight, recyclerView);
    }

    /**
     * A convenience method to set the feed UI to a loading state.
     */
    private void setLoadingState() {
        // Marks the model to skip its next refresh. renderFeed clears this once the person's
        // feature is no longer loading, and showProxyError clears it on failure.
        adapter.showLoadingItems(true);
        liveModel.setSkipNextRefresh(true);
    }

    /**
     * Besides toggling visibility, this swaps the accessibility delegate. A visible banner is read
     * after the view tagged ACCESSIBILITY_QUICKLINK_LAST_ITEM, found from the root of the
     * hierarchy, and a hidden one clears that ordering.
     */
    private void setH2GErrorBannerVisibility(boolean isVisible){
        if(isVisible){
            h2gErrorBanner.setVisibility(VISIBLE);
            ViewCompat.setAccessibilityDelegate(h2gErrorBanner, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    //Trying to break out of the current sub pane and jump to the bottom quick link
                    info.setTraversalAfter(findRootView(h2gErrorBanner).findViewWithTag("ACCESSIBILITY_QUICKLINK_LAST_ITEM"));
                }
            });
        } else {
            h2gErrorBanner.setVisibility(GONE);
            ViewCompat.setAccessibilityDelegate(h2gErrorBanner, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setTraversalAfter(null);
                }
            });
        }
    }

    /**
     * Reached from renderFeed only when the person's feature status is FAILED, which requires a
     * non-null person, so the nickname lookup has a person to read.
     */
    private void showProxyError(IPEPerson person) {
        String proxyErrorLabel = getResources().getString(R.string.wp_home_remote_proxies_feature_error_card_title, person.getNickname());
        adapter.showError(proxyErrorLabel);
        liveModel.setSkipNextRefresh(false);
    }

    /**
     * Finds the getCalculatedCollapseValue value between the fully collapsed and expanded states, that is already present.
     *
     * @return a float between 0 and 1. 0 being expanded, 1 being fully collapsed.
     */
    private float getCalculatedCollapseValue() {
        // Only while adapter position 0 is the first visible item is the value computed, as scroll
        // offset divided by (expanded minus collapsed) and clamped to 0..1. For example, expanded
        // 600, collapsed 200 and scroll offset 100 give 100 / 400 = 0.25. Any other first position
        // counts as fully collapsed.
        float offset = 0;
        if(layoutManager.findFirstVisibleItemPosition() == 0) {
            //Avoid dividing by zero when both states have the same offset
            if (getOffsetDelta() != 0) {
                offset = (float) recyclerView.computeVerticalScrollOffset() / getOffsetDelta();
            }
            if (offset < 0f) {
                offset = 0f;
            } else if (offset > 1f) {
                offset = 1f;
            }
        }else{
            offset = 1f;
        }
        return offset;
    }

    /**
     * Called on each unsuppressed scroll so the listener can animate the header in step with the
     * list.
     */
    public void notifyCollapseProgress() {
        if (listener != null) {
            listener.onCollapseProgress(getCalculatedCollapseValue());
        }
    }

    /**
     * Finds the delta between the fully collapsed and expanded states.
     *
     * @return the delta between those points in pixels.
     */
    private int getOffsetDelta() {
        return fullyExpandedOffset - fullyCollapsedOffset;
    }

    @Override
    public void onSelectedH2GErrorBanner() {
        String title = getResources().getQuantityString(R.plurals.wp_home_feed_h2g_error_title, liveModel.getFeedItems().size());
        IH2GOrgPopupComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappyTogetherOrgPopup, IH2GOrgPopupComponentAPI.class);
        DialogFragment dialog = componentAPI.getH2gErrorPopup(liveModel.getFeedItems(), title, false);
        FragmentManager fm = null;
        if(getContext() instanceof AppCompatActivity){
            fm = ((AppCompatActivity)getContext()).getSupportFragmentManager();
        }
        if(fm != null) {
            dialog.show(fm, "h2g_error");
        }
    }

    @Override
    public void onDismissH2GErrorBanner() {
        setH2GErrorBannerVisibility(false);
        liveModel.setReviewCardLoaded(true);

        if(AccessibilityUtil.isTalkBackEnabled(getContext())){
            scrollToTop();
            listener.onAccessibilityFocusRequested(this);
        }
    }

    /**
     * Fallback listener: it sends a focus accessibility event, ignores collapse progress, turns a
     * reload action into a feed invalidation, and opens every other menu item through its launch
     * URI with no remote org id.
     */
    public static class DefaultFeedListener implements FeedListener {
        @Override
        public void onAccessibilityFocusRequested(FeedView source) {
            source.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }

        @Override
        public void onCollapseProgress(float progressValue) { }

        @Override
        public void launchMenuItem(Context context, IPEPerson person, IMenuItem menuItem) {
            if (menuItem instanceof FeedActionButtonsControl.ReloadAction) {
                notifyHomePageFeedInvalidated(context);
            } else {
                launchUri(context, person, menuItem.getLaunchUri(), null);
            }
        }

        @Override
        public void launchUri(Context context, IPEPerson person, String uri, String remoteOrgId) {
            // Both the person and the deep link component are required; if either is null the
            // launch is silently skipped.
            IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if(person != null && deepLinkAPI != null) {
                // Every launch carries the person's identifier and asks the deep link manager to
                // switch to that person's context. The remote org id is added only when it is not
                // blank.
                Map linkParams = new HashMap<>();
                linkParams.put(DeepLinkParam.WprId, person.getIdentifier());
                if (!StringUtils.isNullOrWhiteSpace(remoteOrgId)){
                    linkParams.put(DeepLinkParam.RemoteOrgId, remoteOrgId);
                }

                Set<DeepLinkOption> optionSet = new HashSet<>();
                optionSet.add(DeepLinkOption.SwitchPersonContext);

                // The app review link is compared scheme-insensitively. Instead of opening at
                // once, it shows a warning dialog whose OK button runs the same deep link with the
                // same parameters.
                if (StringUtils.schemeInsensitiveCompare(uri, DeepLinkFeatureIdentifier.MOBILE_APP_REVIEW.getFeatureString(), true)) { //special Review Cell Deep Link
                    //Confirm with the user through a popup before following this link
                    IApplicationComponentAPI appAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                    if(appAPI != null) {
                        // Joins three message paragraphs, the store name and the app display name,
                        // with a blank line between each.
                        String stringFormat = "%s\n\n%s\n\n%s";
                        String message = String.format(stringFormat,
                                context.getResources().getString(R.string.wp_app_review_warning_message_p1, context.getResources().getString(R.string.wp_app_review_android_store_name)),
                                context.getResources().getString(R.string.wp_app_review_warning_message_p2, appAPI.getAppDisplayName(context)),
                                context.getResources().getString(R.string.wp_app_review_warning_message_p3));

                        AlertUtil.AlertDialogFragment alertFragment = AlertUtil.makeAlertFragment(context,
                                (IPETheme) null,
                                (CharSequence) context.getResources().getString(R.string.wp_core_generic_warning),
                                (CharSequence) message,
                                false);
                        alertFragment.addOKButton(context, (dialog, which) -> deepLinkAPI.execute(context, uri, linkParams, optionSet));
                        // The context is cast to AppCompatActivity to show the dialog, so this
                        // path needs an activity context.
                        alertFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                    }
                }else{
                    deepLinkAPI.execute(context, uri, linkParams, optionSet);
                }
            }
        }

        /**
         * Asks the home page component to invalidate the feed; nothing happens when that component
         * is not registered.
         */
        private void notifyHomePageFeedInvalidated(Context context) {
            IHomePageComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            if (api != null) {
                api.notifyFeedInvalidated(context);
            }
        }
    }
}
