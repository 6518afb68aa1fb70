/*
 * Shows a full-screen arrival message with a header image, an animated overlay icon, a title, a
 * description and up to three buttons, and leaves the actual content to subclasses through
 * bindContent. onCreateView inflates the shared layout, binds every view field, sets up the action
 * bar, calls bindContent and then applies the organization theme. Because of that order,
 * subclasses may call populateContent, the image setters, the overlay methods and
 * setButtonListeners from bindContent. The user context travels in the arguments bundle under the
 * key written by createArguments and read by getUserContext, and it supplies both the theme colors
 * and the brand logo shown in the action bar. Lifecycle callbacks are reported to the
 * instrumentation runtime before the superclass handles them.
 */
package epic.mychart.android.library.location.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.CoreButton;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 * A fragment providing common layout and animation elements shared by several of the
 * arrival fragments. Subclasses build their arguments with {@code createArguments} and add
 * any arguments they need themselves.
 */
public abstract class BaseArrivalInfoFragment extends Fragment {

    /**
     * Set only in onAttach, and only when the attaching context implements IComponentHost;
     * otherwise it stays null. Subclasses in this package read it directly.
     */
    IComponentHost componentHost;
    /**
     * This and the view fields below are assigned in onCreateView and stay null until then, so the
     * methods that touch them work only once the view has been created.
     */
    private View contentContainerView;
    /**
     * Target of the two-step swap animation; the anonymous listener in animateOverlayImage reaches
     * it through the static getOverlayImage.
     */
    private ImageView overlayImage;


    // region member fields
    private View imageContainerView;
    private View circleView;
    private MyChartTextView titleTextView;
    private MyChartTextView descriptionTextView;
    private CoreButton positiveButton;
    private CoreButton negativeButton;
    private CoreButton neutralButton;
    private ImageView imageView;
    // endregion

    public abstract void bindContent();

    // String resource announced once the brand logo is shown; -1 announces nothing.
    public int getLogoDescriptionResId() { return -1; }

    /**
     * @param resId The drawable resource id for the overlay image.
     */
    public void setOverlayImageResource(@DrawableRes int resId) {
        // Sets the overlay without animation, the path CheckInArrivalFragment takes when the
        // animation has already played.
        overlayImage.setImageResource(resId);
    }

    /**
     * Utility method that sets up arguments used by the subclass or this class.
     */
    public static Bundle createArguments(UserContext context) {
        // The bundle starts with only the user context; subclasses add their own keys to the
        // returned bundle before calling setArguments.
        Bundle args = new Bundle();
        args.putParcelable("userContext", context); // Add UserContext to the bundle
        return args;
    }

    /**
     * Utility method to retrieve the UserContext from arguments.
     */
    public UserContext getUserContext() {
        // Returns null both when no arguments were set and when the bundle lacks the key written
        // by createArguments; applyTheme and setupActionBar both check for that null.
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }
        return null;
    }

    public void setImageResource2(@DrawableRes int resId) {
        // Sets the base picture under the overlay; unlike the overlay, this image is never
        // animated here.
        imageView.setImageResource(resId);

    }

    /**
     * Plays a two-phase swap: resId1 shrinks away over 500 ms, then resId2 grows back over 500 ms.
     * Both phases scale about a pivot at 70% of the view's width and height, so the icon collapses
     * toward, and grows from, a point right of and below its center.
     */
    public void animateOverlayImage(@DrawableRes final int resId1, @DrawableRes final int resId2) {

        // The first image must be in place before the shrink starts, because the shrink animates
        // whatever the view currently shows.
        overlayImage.setImageResource(resId1);
        // Scales x and y from 1 down to 0, so at the end of this phase the view is drawn at zero
        // size.
        Animation scaleAnimation = new ScaleAnimation(
                1.0f, 0.0f, 1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.7f,
                Animation.RELATIVE_TO_SELF, 0.7f
        );
        scaleAnimation.setDuration(500);
        // The accelerating curve makes the shrink start slowly and finish fast.
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second image is set only once the shrink has finished, and the grow
                // animation then scales it up from zero.
                getOverlayImage(BaseArrivalInfoFragment.this).setImageResource(resId2);

                Animation scaleAnimation2 = new ScaleAnimation(
                        0.0f, 1.0f, 0.0f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.7f,
                        Animation.RELATIVE_TO_SELF, 0.7f
                );
                scaleAnimation2.setDuration(500);
                // The bounce curve makes the grow end in a few decreasing rebounds at full size.
                scaleAnimation2.setInterpolator(new BounceInterpolator());

                getOverlayImage(BaseArrivalInfoFragment.this).setAnimation(scaleAnimation2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        overlayImage.setAnimation(scaleAnimation);
    }

    /**
     * Title and description are always set. Each button is shown with its text only when its label
     * is non-blank. It is hidden with GONE, so it takes no space, when the label is null, empty or
     * whitespace. For example, passing only a positive label leaves exactly one visible button.
     */
    public void populateContent(@NonNull String title,
                                @NonNull String description,
                                @Nullable String positive,
                                @Nullable String negative,
                                @Nullable String neutral) {

        titleTextView.setText(title);
        descriptionTextView.setText(description);

        if (StringUtils.isNullOrWhiteSpace(positive)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positive);
        }

        if (StringUtils.isNullOrWhiteSpace(negative)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negative);
        }

        if (StringUtils.isNullOrWhiteSpace(neutral)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(neutral);
        }

        // Focus is moved once all texts are in place, so keyboard and accessibility focus land on
        // the new title rather than on a button.
        titleTextView.requestFocus();
    }

    /**
     * Each listener is registered with its button through the instrumentation runtime, and a null
     * listener is passed on as given. Buttons hidden by populateContent still receive their
     * listener.
     */
    public void setButtonListeners(@Nullable View.OnClickListener positiveListener,
                                   @Nullable View.OnClickListener negativeListener,
                                   @Nullable View.OnClickListener neutralListener) {

        InstrumentationCallbacks.setOnClickListenerCalled(positiveButton, positiveListener);
        InstrumentationCallbacks.setOnClickListenerCalled(negativeButton, negativeListener);
        InstrumentationCallbacks.setOnClickListenerCalled(neutralButton, neutralListener);
    }

    // region Lifecycle Methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a host implementing IComponentHost is told to hide its toolbar; any other host is
        // left untouched.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
            componentHost.setToolBarVisibility(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view to the container itself.
        View rootView = inflater.inflate(R.layout.wp_apt_arrival_info_fragment, container, false);
        imageContainerView = rootView.findViewById(R.id.wp_image_container_view);
        circleView = rootView.findViewById(R.id.wp_circle_view);
        contentContainerView = rootView.findViewById(R.id.wp_content_container_view);

        titleTextView = (MyChartTextView) rootView.findViewById(R.id.wp_title_text_view);
        descriptionTextView = (MyChartTextView) rootView.findViewById(R.id.wp_description_text_view);

        positiveButton = (CoreButton) rootView.findViewById(R.id.wp_positive_button);
        negativeButton = (CoreButton) rootView.findViewById(R.id.wp_negative_button);
        neutralButton = (CoreButton) rootView.findViewById(R.id.wp_neutral_button);

        imageView = (ImageView) rootView.findViewById(R.id.wp_image_view);
        overlayImage = (ImageView) rootView.findViewById(R.id.wp_overlay_image);

        // The order matters. Every field is bound before setupActionBar and bindContent, because a
        // subclass's bindContent calls populateContent and the image setters, which dereference
        // these fields. The theme is applied afterwards and only changes background colors.
        setupActionBar();

        bindContent();
        applyTheme(rootView);

        // The circle is drawn at 10% opacity regardless of what bindContent set.
        circleView.setAlpha(0.1f);
        return rootView;
    }

    // endregion

    // region Private helper methods
    private void applyTheme(View rootView) {
        // Nothing is recolored when there is no user context, no organization or no theme, so the
        // layout's own colors remain. The root and content container share the branded background
        // color, while the image container uses the header background color.
        UserContext context = getUserContext();
        if (context != null && context.getOrganization() != null) {
            IPETheme theme = context.getOrganization().getTheme();
            if (theme != null) {
                rootView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
                imageContainerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
                contentContainerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }
        }

    }

    /**
     * Static accessor used by the animation listener in animateOverlayImage to reach the private
     * overlay view of the given fragment.
     */
    public static ImageView getOverlayImage(final BaseArrivalInfoFragment fragment) {
        return fragment.overlayImage;
    }

    private void setupActionBar() {
        // Works only when the host activity is an AppCompatActivity that has a support action bar;
        // otherwise the action bar is left as it is.
        FragmentActivity activity = this.getActivity();
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity compatActivity = (AppCompatActivity) activity;
            final ActionBar actionBar = compatActivity.getSupportActionBar();

            if (actionBar != null) {
                // Title and home icon are hidden and the custom view is enabled, so the loaded
                // brand logo becomes the only content of the bar.
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);

                UserContext userContext = getUserContext();
                if (this.getContext() != null && userContext != null && userContext.getOrganization() != null) {
                    // getUserContext may return null when the arguments lack a user context, so
                    // the logo is loaded only when one with an organization is present.
                    userContext.getOrganization()
                            .getBrandLogo(this.getContext(), new IImageLoaderListener() {
                                @Override
                                public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource iImageDataSource) {
                                    // The logo loads asynchronously, so the fragment may have been
                                    // detached by the time it arrives. Without a context no view
                                    // can be created, and the result is dropped.
                                    if (BaseArrivalInfoFragment.this.getContext() != null) {
                                        ImageView loadedLogo = new ImageView(BaseArrivalInfoFragment.this.getContext());
                                        loadedLogo.setImageDrawable(bitmapDrawable);
                                        actionBar.setCustomView(loadedLogo);
                                        if (getLogoDescriptionResId() != -1) {
                                            // Posted to the logo's message queue so the focus
                                            // event and announcement run after setCustomView has
                                            // been processed, not while the view is still being
                                            // placed in the bar.
                                            loadedLogo.post(() -> announceImage(loadedLogo));
                                        }
                                    }
                                }

                                @Override
                                public void onImageLoadFailed(IImageDataSource iImageDataSource) {
                                    // Do nothing if failed
                                }

                                // Sends a focus event for the logo and then speaks the string
                                // resource from getLogoDescriptionResId; it is reached only when
                                // that id is not -1.
                                private void announceImage(ImageView loadedLogo) {
                                    loadedLogo.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                    loadedLogo.announceForAccessibility(getResources().getString(getLogoDescriptionResId()));
                                }

                            }, false);
                }
            }
        }
    }

    // endregion


    @Override
    public void onStart() {
        // Each lifecycle override here reports to the instrumentation runtime first and then
        // delegates to the superclass.
        InstrumentationCallbacks.onStartCalled(this);
        super.onStart();


    }

    @Override
    public void onStop() {
        InstrumentationCallbacks.onStopCalled(this);
        super.onStop();
    }


    @Override
    public void onResume() {
        InstrumentationCallbacks.onResumeCalled(this);
        super.onResume();

    }

    @Override
    public void onPause() {
        InstrumentationCallbacks.onPauseCalled(this);
        super.onPause();
    }
}
