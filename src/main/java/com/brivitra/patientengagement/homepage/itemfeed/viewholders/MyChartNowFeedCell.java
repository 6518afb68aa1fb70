/*
 * Renders a home-feed card for a MyChartNow feed item and links it to a fuller screen through a
 * shared-element card expansion. bind styles the header and icons from a theme fetched through the
 * component API for the item's context id, fills the text fields, and hides the what's-new and
 * end-date rows when their text is blank. launchUri records that context id on the patient, then
 * opens a MyChartNowMenuItem unless TalkBack is on; that item holds the cell weakly and hands out
 * the card and header views with their transition names. While the cell is attached to an Activity
 * window, a SharedElementFadeListener fades the cell's text, details and action buttons back in as
 * the reenter transition starts. bind writes to the views looked up in findViews, so those lookups
 * must already have run.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.app.Activity;
import android.content.Context;
import android.transition.Transition;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.ui.MyChartCardView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MyChartNowFeedItem;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;

import java.lang.ref.WeakReference;

/*
FeedCell which exemplifies the behavior associated with MyChartNowFeedItems.
 */
public class MyChartNowFeedCell extends FeedCell {

    private ImageView headerBackground;
    private ImageView headerStartImage, headerEndImage, locationIcon, startDateIcon, endDateIcon;
    private LinearLayout detailsContainer, endDateContainer;
    private MyChartTextView primaryProblemText, startDateText, endDateText, whatsNewText, locationText;
    private View whatsNewContainer;
    private MyChartCardView cardView;
    private ImageView whatsNewIcon;
    /**
     * Context id of the last bound item, kept so that launchUri, which receives only the person,
     * can set it on an IPEPatient.
     */
    private String nowContextId;

    /**
     * Registered on the window's reenter transition while the cell is attached; null when detached
     * or when the context is not an Activity.
     */
    private SharedElementFadeListener transitionListener;



    public MyChartNowFeedCell(@NonNull Context context) {
        super(context);
    }

    public MyChartNowFeedCell(@NonNull  Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyChartNowFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
    Binds a MyChartNowFeedItem to the views represented within this particular cell.
     */
    @Override
    public void bind(AbstractFeedItem feedItem) {
        // The base binding runs for every item type, and only the MyChartNow-specific views are
        // skipped below.
        super.bind(feedItem);
        if (!(feedItem instanceof MyChartNowFeedItem)) {
            return;
        }

        MyChartNowFeedItem nowFeedItem = (MyChartNowFeedItem) feedItem;
        nowContextId = nowFeedItem.getNowContextId();
        // The theme is looked up through the component provider; if the component or its theme is
        // absent, the header views keep whatever styling they had before this bind.
        IMyChartNowComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        IMyChartNowComponentAPI.IMyChartNowItemFeedTheme theme = null;
        if (componentAPI != null) {
            theme = componentAPI.getMyChartNowItemFeedTheme(nowFeedItem.getNowContextId());
        }

        if (theme != null) {
            headerBackground.setBackgroundColor(theme.getHeaderBackgroundColor(getContext()));
            headerBackground.setImageDrawable(theme.getHeaderBackgroundImage(getContext()));
            primaryProblemText.setTextColor(theme.getHeaderTextColor(getContext()));
            headerStartImage.setImageResource(theme.getStartBackgroundImage());
            headerEndImage.setImageResource(theme.getEndBackgroundImage());
            locationIcon.setImageResource(theme.getLocationIcon());
            startDateIcon.setImageResource(theme.getStartDateIcon());
            endDateIcon.setImageResource(theme.getEndDateIcon());
        }

        // The what's-new icon is tinted with the person's color only when a container view holder
        // and a person are available; otherwise its tint is left as it was.
        if (getContainerViewHolder() != null && getContainerViewHolder().getPerson() != null && getContext() != null) {
            whatsNewIcon.setColorFilter(getContainerViewHolder().getPerson().getColor(getContext()));
        }

        primaryProblemText.setText(nowFeedItem.getEncounterReasonDisplayText());
        startDateText.setText(nowFeedItem.getStartDateDisplayText());
        endDateText.setText(nowFeedItem.getEndDateDisplayText());
        locationText.setText(nowFeedItem.getDepartmentDisplayText());
        // Null or blank what's-new text hides the whole container, so a rebound cell does not show
        // the previous item's message.
        if (StringUtils.isNullOrWhiteSpace(nowFeedItem.getWhatsNewDisplayText())) {
            whatsNewContainer.setVisibility(GONE);
        } else {
            whatsNewText.setText(nowFeedItem.getWhatsNewDisplayText());
            whatsNewContainer.setVisibility(VISIBLE);
        }
        // The end date text is always set, but its row is shown only when the text is non-blank;
        // for example, a null end date text hides the row and leaves only the start date visible.
        if (StringUtils.isNullOrWhiteSpace(nowFeedItem.getEndDateDisplayText())) {
            endDateContainer.setVisibility(GONE);
        } else {
            endDateContainer.setVisibility(VISIBLE);
        }

    }

    @Override
    public void launchUri(Context context, IPEPerson person, String uri, String viewMoreDisplayText) {
        // Only an IPEPatient can carry the context id; other person types launch without it being
        // set.
        if (person instanceof IPEPatient) {
            ((IPEPatient) person).setNowContextId(nowContextId);
        }
        // With TalkBack off, the cell opens its own menu item, which can supply shared elements
        // for the card expansion; with TalkBack on, FeedCell's default URI launch is used instead.
        if(!AccessibilityUtil.isTalkBackEnabled(getContext())) {
            launchMenuItem(context, person, new MyChartNowFeedCell.MyChartNowMenuItem());
        } else {
            super.launchUri(context, person, uri, viewMoreDisplayText);
        }
    }

    @Override
    public void findViews() {
        super.findViews();

        // A missing id leaves its field null; getSharedElements and the fade listener check for
        // that before using the views.
        cardView = findViewById(R.id.wp_feed_mychart_now_cardview);
        headerBackground = findViewById(R.id.wp_feed_mychart_now_header_background);
        headerStartImage = findViewById(R.id.wp_feed_mychart_now_header_background_start);
        headerEndImage = findViewById(R.id.wp_feed_mychart_now_header_background_end);
        primaryProblemText = findViewById(R.id.wp_feed_mychart_now_primary_problem_text);
        detailsContainer = findViewById(R.id.wp_feed_mychart_now_details);
        locationText = findViewById(R.id.wp_feed_mychart_now_location_text);
        startDateText = findViewById(R.id.wp_feed_mychart_now_start_date_text);
        endDateText = findViewById(R.id.wp_feed_mychart_now_end_date_text);
        whatsNewContainer = findViewById(R.id.wp_feed_mychart_now_whats_new_container);
        whatsNewText = findViewById(R.id.wp_feed_mychart_now_whats_new_text);
        whatsNewIcon = findViewById(R.id.wp_feed_mychart_now_whats_new_icon);
        locationIcon = findViewById(R.id.wp_feed_mychart_now_location_icon);
        startDateIcon = findViewById(R.id.wp_feed_mychart_now_start_date_icon);
        endDateIcon = findViewById(R.id.wp_feed_mychart_now_end_date_icon);
        endDateContainer = findViewById(R.id.wp_feed_mychart_now_end_date_container);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only an Activity context has a window whose transitions can be listened to, and a fresh
        // listener is created on each attach.
        if (getContext() instanceof Activity) {
            transitionListener = new SharedElementFadeListener();
            ((Activity) getContext()).getWindow().getSharedElementReenterTransition().addListener(transitionListener);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removing the listener before super detaches undoes the registration from
        // onAttachedToWindow, so repeated attach cycles do not stack listeners on the window's
        // transition.
        if (getContext() instanceof Activity && transitionListener != null) {
            ((Activity) getContext()).getWindow().getSharedElementReenterTransition().removeListener(transitionListener);
            transitionListener = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Menu item that opens the MyChartNow home URI; only this cell can create it, through the
     * private constructor.
     */
    public class MyChartNowMenuItem implements IMenuItem {

        /**
         * Held weakly so that a menu item kept after launch does not keep the cell and its views
         * from being collected; get returns null once the cell is gone.
         */
        private final WeakReference cellRef;

        private MyChartNowMenuItem() {
            cellRef = new WeakReference(MyChartNowFeedCell.this);
        }

        @Override
        public String getId() {
            return "mychart_now_home_id";
        }

        @Override
        public String getLaunchUri() {
            return "epichttp://MyChartNow/Home";
        }

        /**
         * Text and icon are null and the synonyms are empty; only the id, the launch URI and the
         * shared elements carry data.
         */
        @Override
        public CharSequence getDisplayText() {
            return null;
        }

        @Override
        public IImageDataSource getIcon(Context context) {
            return null;
        }

        @Override
        public String[] getSynonyms() { return new String[0]; }

        /*
        Views shared with the MyChart Now screen for the card expansion transition, or null if any is gone.
         */
        public @Nullable Pair[] getSharedElements() {
            MyChartNowFeedCell cell = (MyChartNowFeedCell) cellRef.get();
            // All four views must exist, so a caller gets either every transition pair or none,
            // never a partial set.
            if (cell == null || cell.getCardView() == null || cell.getHeaderBackground() == null || cell.getHeaderStartImage() == null || cell.getHeaderEndImage() == null) {
                return null;
            }

            // Each pair matches a view to a transition name, and in a shared-element transition
            // the receiving views need the same names for the views to animate between screens.
            return new Pair[] { new Pair<>(cell.getCardView(), "myChartNowCardExpansion"), new Pair<>(cell.getHeaderBackground(), "myChartNowHeaderBackgroundTransition"),
                    new Pair<>(cell.getHeaderStartImage(), "myChartNowHeaderStartImageTransition"), new Pair<>(cell.getHeaderEndImage(), "myChartNowHeaderEndImageTransition") };
        }
    }

    /*
    Fades the non-shared parts of the cell back in when the shared element reenter transition starts.
     */
    public class SharedElementFadeListener implements Transition.TransitionListener {
        @Override
        public void onTransitionStart(Transition transition) {
            // If any of the three views is missing, the listener does nothing, so no view is left
            // at alpha 0 without an animation to bring it back.
            View v = getPrimaryProblemText();
            if (v == null || getDetailsContainer() == null || actionButtons == null) {
                return;
            }
            // Each view is snapped to transparent and then animated to opaque over 150 ms, so the
            // non-shared content reappears as the shared card returns.
            v.setAlpha(0);
            getPrimaryProblemText().animate().alpha(1).setDuration(150);
            getDetailsContainer().setAlpha(0);
            getDetailsContainer().animate().alpha(1).setDuration(150);
            actionButtons.setAlpha(0);
            actionButtons.animate().alpha(1).setDuration(150);
        }

        /**
         * The remaining callbacks need no work, because the fade is started once at transition
         * start.
         */
        @Override
        public void onTransitionEnd(Transition transition) {

        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {

        }

        @Override
        public void onTransitionResume(Transition transition) {

        }
    }

    /**
     * Package-private accessors let the menu item and the listener reach the views through a cell
     * reference.
     */
    MyChartCardView getCardView() { return cardView; }
    ImageView getHeaderBackground() { return headerBackground; }
    ImageView getHeaderStartImage() { return headerStartImage; }
    ImageView getHeaderEndImage() { return headerEndImage; }
    LinearLayout getDetailsContainer() { return detailsContainer; }
    MyChartTextView getPrimaryProblemText() { return primaryProblemText; }
}
