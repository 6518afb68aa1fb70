package com.brivitra.patientengagement.core.onboarding;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * The super class of the fragments displayed in the Onboarding flow.
 */
public abstract class OnboardingPageFragment extends Fragment implements IOnboardingNavigationListener, Observer<VideoResponse> {

    public static final String KEY_USER_CONTEXT = "Onboarding_UserContext";
    public static final String KEY_CAN_GO_BACK = "Onboarding_CanGoBack";
    /**
     * Each key pairs a putArgs value with the field getArgs reads back, so renaming one side alone
     * silently leaves that field at its default.
     */
    public static final String KEY_IS_LAST = "Onboarding_IsLast";
    public static final String KEY_VIDEO_KEY = "Onboarding_VideoKey";

    /**
     * The user context passed into the Onboarding flow pages.
     */
    protected UserContext _userContext;

    /**
     * Whether or not the back button should be displayed.
     */
    protected boolean _canGoBack = true;

    /**
     * Whether or not this page is the last in the Onboarding flow.
     */
    protected boolean _isLast = false;

    /**
     * A key used to fetch a video link.
     */
    protected String _videoKey = "";

    /**
     * The listener for this view.
     */
    protected IOnboardingPageFragmentListener _listener;

    /**
     * The parent {@link OnboardingHostFragment}.
     */
    protected OnboardingHostFragment _parentPageFragment;

    /**
     * The {@link FrameLayout} that holds our upper views.
     */
    protected FrameLayout _upperView;

    /**
     * The circle {@link ImageView} in the upper view.
     */
    protected ImageView _circleView;

    /**
     * A flag used to determine whether or not accessibility focus should still be set on this page.
     */
    private boolean _shouldSetAXFocus = true;

    /**
     * The {@link ImageView} showing the page's image.
     */
    protected ImageView _imageView;

    /**
     * The view displaying the text content.
     */
    protected OnboardingTextContentView _textContentView;

    /**
     * The view displaying the navigation controls.
     */
    protected OnboardingNavigationControlView _navigationControlView;

    /**
     * A URL that links to a video that can be played from this page.
     */
    private String _videoURL = "";

    /**
     * The host for Onboarding components.
     */
    protected IComponentHost _componentHost;

    /**
     * Utility method for putting extras into the bundle for this fragment.
     *
     * @param userContext The user context.
     * @param canGoBack Whether or not the back button should be displayed.
     * @param isLast Whether or not this page is the last one in the Onboarding flow.
     *
     * @return A bundle containing the passed in extras.
     */
    public static Bundle putArgs(UserContext userContext, boolean canGoBack, boolean isLast){
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_CONTEXT, userContext);
        args.putBoolean(KEY_CAN_GO_BACK, canGoBack);
        args.putBoolean(KEY_IS_LAST, isLast);

        return args;
    }

    /**
     * Utility method for putting extras into the bundle for this fragment.
     *
     * @param userContext The user context.
     * @param canGoBack Whether or not the back button should be displayed.
     * @param isLast Whether or not this page is the last one in the Onboarding flow.
     * @param videoKey A key used to fetch a video link.
     *
     * @return A bundle containing the passed in extras.
     */
    public static Bundle putArgs(UserContext userContext, boolean canGoBack, boolean isLast, String videoKey){
        // Starts from the three-value bundle, so pages with and without a video share one layout
        // of arguments.
        Bundle args = putArgs(userContext, canGoBack, isLast);

        // Null or blank keys are never stored, so getArgs reads null for them and onCreateView
        // skips the video lookup.
        if (!StringUtils.isNullOrWhiteSpace(videoKey)) {
            args.putString(KEY_VIDEO_KEY, videoKey);
        }

        return args;
    }

    /**
     * Method to pull passed in extras.
     */
    public void getArgs() {
        Bundle args = getArguments();

        if (args != null) {
            // Runs inside setUpContent on every view creation, so the fields always reflect the
            // arguments rather than earlier setter calls.
            _userContext = args.getParcelable(KEY_USER_CONTEXT);
            // Missing keys read as false here, so a page built without putArgs hides the back
            // button and is never the last page, whatever the field defaults say.
            _canGoBack = args.getBoolean(KEY_CAN_GO_BACK);
            _isLast = args.getBoolean(KEY_IS_LAST);
            // A missing key yields null, replacing the empty default; every later check uses
            // isNullOrWhiteSpace, which covers both.
            _videoKey = args.getString(KEY_VIDEO_KEY);
        }
    }

    /**
     * A method called on the action button being tapped. Must be overridden to provide functionality to this button.
     */
    public void actionTapped() {

    }

    /**
     * Applies themed colors to the views in the flow.
     */
    public void applyTheme(View mainView) {
        // Without an organization theme the views keep the colours from the layout, and the circle
        // keeps its full alpha.
        if (_userContext != null && _userContext.getOrganization() != null) {
            IPETheme theme = _userContext.getOrganization().getTheme();

            if (theme != null) {
                mainView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                _upperView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));

                // The circle is faded only when a theme is applied, so it sits as a faint tint
                // over the branded header colour.
                _circleView.setAlpha(0.1f);
            }
        }
    }

    /**
     * A method called when the back button is tapped.
     */
    @Override
    public void backTapped() {
        if (_listener != null) {
            _listener.back();
        }
    }

    /**
     * Gets the string for the action button. Other then next and done, this button can be used for an uncommon task.
     * By default this returns an empty string.
     *
     * @return The action button string.
     */
    public String getActionButtonString() {
        return "";
    }

    /**
     * Gets the image that will be displayed on the page.
     *
     * @return A drawable for the image, or null by default.
     */
    public Drawable getImage() {
        return null;
    }

    /**
     * Gets the string to be shown under the image.
     *
     * @return The page's description.
     */
    public String getDescription() {
        return "";
    }

    /**
     * Gets the string to be shown on the done button.
     *
     * @return The done button string.
     */
    public String getDoneButtonString() {
        return getResources().getString(R.string.wp_core_onboarding_complete);
    }

    /**
     * Gets the string to be shown on the next button.
     *
     * @return The next button string.
     */
    public String getNextButtonString() {
        return getResources().getString(R.string.wp_core_onboarding_next);
    }

    /**
     * Gets which button should be the primary button.
     *
     * @return An {@link OnboardingNavigationControlView.OnboardingNavButtonType OnboardingNavButtonType}.
     */
    public OnboardingNavigationControlView.OnboardingNavButtonType getPrimaryButton() {
        return OnboardingNavigationControlView.OnboardingNavButtonType.NEXT;
    }

    /**
     * Gets the string to be shown as this page's title.
     *
     * @return The title.
     */
    public String getTitle() {
        return "";
    }

    /**
     * Method called to check or set any other views that are needed beyond this base class' views.
     *
     * @param inflater The {@link LayoutInflater} for this fragment.
     */
    public void inflateExtraViews(LayoutInflater inflater) {

    }

    /**
     * Checks if the device is in landscape orientation.
     *
     * @return Whether or not the phone is in landscape orientation.
     */
    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Lets others set the component host.
     *
     * @param componentHost The component host to be set.
     */
    public void setComponentHost(IComponentHost componentHost) {
        _componentHost = componentHost;
    }

    /**
     * A method called when the next button is tapped.
     */
    @Override
    public void nextTapped() {
        if (_listener != null) {
            // On the last page the forward button ends the flow instead of paging, and the button
            // reads as done rather than next.
            if (_isLast) {
                _listener.dismissPager(false);
            } else {
                _listener.next();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.wp_core_onboarding_page, container, false);

        _upperView = mainView.findViewById(R.id.wp_upper_view);
        _circleView = mainView.findViewById(R.id.wp_circle_view);
        _imageView = mainView.findViewById(R.id.wp_image_view);
        _textContentView = mainView.findViewById(R.id.wp_onboarding_text_content);
        _navigationControlView = mainView.findViewById(R.id.wp_onboarding_navigation_control);

        // Runs before setUpContent, so subclasses can look up their own views here and use them
        // from the getter overrides called just after.
        inflateExtraViews(inflater);

        // A listener set earlier is kept; only a missing one falls back to the host fragment's
        // OnboardingView.
        if (getParentFragment() instanceof OnboardingHostFragment) {
            _parentPageFragment = (OnboardingHostFragment) getParentFragment();

            if (_listener == null) {
                setListener(_parentPageFragment.getOnboardingView());
            }
        }

        // getArgs runs inside this call, so the _isLast, _canGoBack and _videoKey checks below
        // must stay after it.
        setUpContent(mainView);

        _navigationControlView.setUpContent(_userContext, this);
        _navigationControlView.setPrimaryButton(getPrimaryButton());

        if (_isLast) {
            _navigationControlView.setNextTitle(getDoneButtonString());
        } else {
            _navigationControlView.setNextTitle(getNextButtonString());
        }

        if (!_canGoBack) {
            _navigationControlView.hideBack();
        }

        if (!StringUtils.isNullOrWhiteSpace(getActionButtonString())) {
            _navigationControlView.setActionTitle(getActionButtonString());
            _navigationControlView.showAction();
        }

        if (!StringUtils.isNullOrWhiteSpace(_videoKey)) {
            // The view model is scoped to the activity, so it is shared by every page and outlives
            // this fragment's view.
            VideoResponseViewModel videoResponseViewModel = new ViewModelProvider(getActivity()).get(VideoResponseViewModel.class);
            // Observing with the view lifecycle owner drops this observer when the view is
            // destroyed, so onChanged never touches views from an old inflation.
            videoResponseViewModel.loadVideoLink(_userContext, _videoKey).observe(getViewLifecycleOwner(), this);
        }

        return mainView;
    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }

    /**
     * Called when the play button is tapped. Shows the page's video if a video URL has been loaded.
     */
    @Override
    public void playTapped() {
        // Play does nothing until onChanged has stored a non-blank URL and a component host has
        // been set.
        if (!StringUtils.isNullOrWhiteSpace(_videoURL) && _componentHost != null) {
            final DialogFragment videoFragment = EmbeddedVideoFragment.getInstance(_videoURL);
            videoFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            _componentHost.launchComponentFragment(videoFragment, NavigationType.ALERT);
            // The video is marked handled and logged under one fixed name, whatever _videoKey this
            // page was built with.
            VideoResponseViewModel.setVideoHandled("OnboardingVideoWelcomeMobile");
            VideoResponseViewModel.logVideoView("OnboardingVideoWelcomeMobile");
        }
    }

    /**
     * Sets (or overrides) the images provided to the layout.
     */
    public void setImages() {
        _imageView.setImageDrawable(getImage());
    }

    /**
     * Sets accessibility focus on the skip button, or on the title if the skip button is hidden.
     */
    public void setUpAccessibility() {
        // Focus is only set once, at initial creation.
        if (_shouldSetAXFocus) {
            if (_parentPageFragment != null && _parentPageFragment.getOnboardingView() != null &&
                    _parentPageFragment.getOnboardingView().getHeaderView() != null) {
                final OnboardingHeaderView headerView = _parentPageFragment.getOnboardingView()
                        .getHeaderView();
                // if the skip button is hidden, we have to focus on elsewhere
                if (headerView.isSkipHidden()) {
                    if (_textContentView != null) {
                        _textContentView.focusTitle();
                    }
                }
                // if its not we just do whatever the header view wants
                else {
                    headerView.focusSkip();
                }
                _shouldSetAXFocus = false;
            }
        }
    }

    /**
     * Reads the arguments and passes strings, theme and images to the Onboarding views.
     *
     * @param mainView The main view of this fragment.
     */
    public void setUpContent(View mainView) {
        // Order matters: arguments first, since the strings, theme and accessibility steps read
        // the fields getArgs fills.
        getArgs();
        setViewStrings();
        applyTheme(mainView);
        setImages();
        setUpAccessibility();
    }

    /**
     * Sets the listener for this view.
     *
     * @param listener The listener.
     */
    public void setListener(IOnboardingPageFragmentListener listener) {
        _listener = listener;
    }

    /**
     * Passes the strings for the title and description to the text content view.
     */
    public void setViewStrings() {
        _textContentView.setViewStrings(getTitle(), getDescription());
    }

    @Override
    public void onChanged(VideoResponse videoResponse) {
        // A null response leaves any earlier URL and play button as they were.
        if (videoResponse != null) {
            _videoURL = videoResponse.getVideoURL();

            // A blank URL leaves the play button hidden, so playTapped has nothing to open.
            if (!StringUtils.isNullOrWhiteSpace(_videoURL)) {
                _navigationControlView.showPlay();
            }
        }
    }
}
