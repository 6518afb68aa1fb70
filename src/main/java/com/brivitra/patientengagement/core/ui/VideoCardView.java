/*
 * Displays a collapsible card for one of a few known how-to videos, with a title, a description, a
 * thumbnail and an optional feature-library link. Every constructor runs shareInit, which inflates
 * the layout, caches the child views and wires three click handlers: the chevron row toggles
 * collapse, the video area plays the video through the component host, and the watch-more button
 * runs a deep link. setupContext then fills the card from a VideoResponse and picks the starting
 * collapsed state. setComponentHost must also be called before a tap can play the video.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * View containing an embedded video card.
 */
public class VideoCardView extends MyChartCardView {

    /**
     * These are names matched against VideoResponse.getVideoName(). setupContext handles only
     * VIDEO_VISIT_KEY, SHARE_EVERYWHERE_KEY and COVID_CREDENTIAL_KEY, so a response carrying one
     * of the three onboarding names is rejected there.
     */
    public static final String ONBOARDING_KEY = "OnboardingVideoWelcomeMobile";
    public static final String MCN_ONBOARDING_KEY = "OnboardingVideoBedsideMobile";
    public static final String ED_MCN_ONBOARDING_KEY = "OnboardingVideoEDBedsideMobile";
    public static final String VIDEO_VISIT_KEY = "VideoVisitHowToMobile";
    public static final String SHARE_EVERYWHERE_KEY = "ShareEverywhereHowToMobile";
    public static final String COVID_CREDENTIAL_KEY = "COVIDCredentialsHowToMobile";

    private MyChartTextView _titleText;
    private MyChartTextView _descriptionText;
    private CoreButton _collapseButton;
    private LinearLayout _collapseContainer;
    private EmbeddedVideoFragment _embeddedVideoFragment;
    private LinearLayout _watchMoreContainer;
    private CoreButton _watchMoreText;

    /**
     * Empty until setupContext stores the response URL, and the video click handler ignores taps
     * while it is null or whitespace.
     */
    private String _videoURL = "";

    /**
     * Set only through setComponentHost, and while it is null, tapping the video does nothing.
     */
    private IComponentHost _componentHost;

    /**
     * Tells the chevron handler which state to switch away from; only collapseCard and expandCard
     * write it.
     */
    private boolean _isCollapsed = false;
    /**
     * Key reported to VideoResponseViewModel when the card collapses or the video plays; it stays
     * empty until setupContext matches a handled video name.
     */
    private String _videoKey = "";
    private ImageView _thumbnailView;

    public VideoCardView(Context context) {
        super(context);
        shareInit();
    }

    public VideoCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shareInit();
    }

    public VideoCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareInit();
    }

    /**
     * Hides the content, shows the down chevron and sets a content description made of the section
     * label plus the collapsed state, which is also announced through TalkBack. Collapsing counts
     * as handling the video, so the key is marked handled, including when setupContext starts the
     * card collapsed.
     */
    private void collapseCard() {

        this._collapseContainer.setVisibility(View.GONE);
        this._collapseButton.setIcon(R.drawable.chevrondown);
        this._collapseButton.setContentDescription(this.getResources().getString(R.string.wp_how_to_learning_topics_label) + "\n" + this.getResources().getString(R.string.wp_core_ax_section_collapsed));
        AccessibilityUtil.announceWithTalkBack(getContext(),R.string.wp_core_ax_section_collapsed);
        VideoResponseViewModel.setVideoHandled(_videoKey);
        this._isCollapsed = true;

    }

    /**
     * Unlike collapseCard, this does not mark the video handled. The up arrow is made by drawing
     * the down chevron into a new bitmap of the same size, rotated 180 degrees about its centre,
     * so no separate drawable is needed; a fresh bitmap is built on every expand.
     */
    private void expandCard() {

        this._collapseContainer.setVisibility(View.VISIBLE);

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.chevrondown);
        Bitmap newBmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);
        canvas.rotate(180f, bmp.getWidth() / 2.0f, bmp.getHeight() / 2.0f);
        canvas.drawBitmap(bmp, 0.0f, 0.0f, null);
        BitmapDrawable output = new BitmapDrawable(getResources(), newBmp);

        this._collapseButton.setIcon(output);
        this._collapseButton.setContentDescription(this.getResources().getString(R.string.wp_how_to_learning_topics_label) + "\n" +this.getResources().getString(R.string.wp_core_ax_section_expanded) );
        AccessibilityUtil.announceWithTalkBack(getContext(),R.string.wp_core_ax_section_expanded);
        this._isCollapsed = false;
    }

    /**
     * Returns true only when the application component API and its user context both exist, the
     * organization has FEATURE_LIBRARY available and the user holds the FeatureLibrary security
     * point; any missing piece yields false.
     */
    private boolean isFeatureLibrarySupported() {
        boolean isSupported = false;
        IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (api != null && api.getCurrentUserContext() != null) {
            UserContext userContext = api.getCurrentUserContext();
            boolean orgSupportsFeatureLibrary = userContext.getOrganization() != null && userContext.getOrganization().isFeatureAvailable(SupportedFeature.FEATURE_LIBRARY);
            boolean userSupportsFeatureLibrary = userContext.getUser() != null && userContext.getUser().hasSecurityPoint("FeatureLibrary");

            isSupported = orgSupportsFeatureLibrary && userSupportsFeatureLibrary;
        }

        return isSupported;
    }

    /**
     * Inflates wp_video_card_view with no parent and adds it as a full-width, wrap-height child,
     * then caches its child views so every field is ready before setupContext runs.
     */
    private void shareInit() {

        MyChartCardView containingView = (MyChartCardView) LayoutInflater.from(getContext()).inflate(R.layout.wp_video_card_view, null);
        addView(containingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        _titleText = (MyChartTextView) containingView.findViewById(R.id.wp_video_title);
        _descriptionText = (MyChartTextView) containingView.findViewById(R.id.wp_video_description);
        _thumbnailView = (ImageView) containingView.findViewById(R.id.wp_video_thumbnail);

        _collapseButton = (CoreButton) containingView.findViewById(R.id.wp_video_collapse_row);
        // The choice follows _isCollapsed, so the first tap after setupContext reverses whichever
        // state it set.
        InstrumentationCallbacks.setOnClickListenerCalled(_collapseButton, (v) -> {

            if (this._isCollapsed) {
                this.expandCard();
            } else {
                this.collapseCard();
            }
        });

        _collapseContainer = (LinearLayout) containingView.findViewById(R.id.wp_video_collapse_container);

        LinearLayout _videoContainer = (LinearLayout) containingView.findViewById(R.id.wp_video_container);
        // Each valid tap builds a new EmbeddedVideoFragment, shown as an untitled dialog through
        // the host. It then marks the video handled and logs a view, both under _videoKey.
        InstrumentationCallbacks.setOnClickListenerCalled(_videoContainer, (v) -> {
            if (!StringUtils.isNullOrWhiteSpace(_videoURL) && _componentHost != null) {    //Don't create the EmbeddedVideoFragment without a _videoURL
                _embeddedVideoFragment = EmbeddedVideoFragment.getInstance(_videoURL);
                _embeddedVideoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                _componentHost.launchComponentFragment(_embeddedVideoFragment, NavigationType.ALERT);
                VideoResponseViewModel.setVideoHandled(_videoKey);
                VideoResponseViewModel.logVideoView(_videoKey);
            }
        });

        _watchMoreText = (CoreButton) containingView.findViewById(R.id.wp_video_watch_more_text);
        _watchMoreContainer = (LinearLayout) containingView.findViewById(R.id.wp_video_watch_more_container);
        // Executes a feature-library deep link built with no extra parameters, and does nothing if
        // the deep link manager API or the built link is unavailable.
        InstrumentationCallbacks.setOnClickListenerCalled(_watchMoreText, (view) -> {
            IDeepLinkComponentAPI dlAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (dlAPI != null) {
                IDeepLink dl = dlAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.FEATURE_LIBRARY, null);
                if (dl != null) {
                    dlAPI.execute(getContext(), dl);
                }
            }
        });
    }

    /**
     * Returns false and leaves the texts unset when the response is null, its URL is blank or its
     * name is not one of the three handled keys; the URL is stored before the name is checked.
     * Otherwise it fills the card and returns true. A non-blank display name or description from
     * the response replaces the built-in string. Example: a VideoVisitHowToMobile response with
     * display name "Join your visit" shows that title with the default video-visit description and
     * thumbnail.
     */
    public boolean setupContext(VideoResponse videoResponse) {

        //Pull out the data
        if (videoResponse == null) {
            return false;
        }

        this._videoURL = videoResponse.getVideoURL();
        if (StringUtils.isNullOrWhiteSpace(_videoURL)) {
            return false;
        }

        //Set the specific video key and display name
        switch (videoResponse.getVideoName()) {
            case VIDEO_VISIT_KEY: {
                _videoKey = VIDEO_VISIT_KEY;
                _titleText.setText(getContext().getString(R.string.wp_how_to_video_video_visit_title));
                _descriptionText.setText(getContext().getString(R.string.wp_how_to_video_video_visit_description));
                _thumbnailView.setBackground(getContext().getDrawable(R.drawable.thumbnail_videovisit));
                break;
            }
            case SHARE_EVERYWHERE_KEY: {
                _videoKey = SHARE_EVERYWHERE_KEY;
                _titleText.setText(getContext().getString(R.string.wp_how_to_video_share_everywhere_title));
                _descriptionText.setText(getContext().getString(R.string.wp_how_to_video_share_everywhere_description));
                _thumbnailView.setBackground(getContext().getDrawable(R.drawable.thumbnail_shareeverywhere));
                break;
            }
            case COVID_CREDENTIAL_KEY: {
                _videoKey = COVID_CREDENTIAL_KEY;
                _titleText.setText(getContext().getString(R.string.wp_how_to_vaccination_credential_access_video_title));
                _descriptionText.setText(getContext().getString(R.string.wp_how_to_vaccination_credential_access_video_description));
                _thumbnailView.setBackground(getContext().getDrawable(R.drawable.thumbnail_covidcredentials));
                break;
            }
            default:
                return false;
        }

        //If there is a videoDisplayName use that as the title text
        if (!StringUtils.isNullOrWhiteSpace(videoResponse.getDisplayName())) {
            this._titleText.setText(videoResponse.getDisplayName());
        }

        //If there is a videoDescription use that as the description text
        if (!StringUtils.isNullOrWhiteSpace(videoResponse.getDescription())) {
            _descriptionText.setText(videoResponse.getDescription());
        }

        //Collapse or expand the card based on isVideoCollapsed
        if (videoResponse.isVideoCollapsed()) {
            this.collapseCard();
        } else {
            this.expandCard();
        }

        //Adjust visibility of the watch more container based on the users feature library access
        if (isFeatureLibrarySupported()){
            _watchMoreContainer.setVisibility(View.VISIBLE);
        }
        else{
            _watchMoreContainer.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Must be called before the video area is tapped, because the host is what launches the video
     * fragment.
     */
    public void setComponentHost(IComponentHost componentHost) {
        this._componentHost = componentHost;
    }
}
