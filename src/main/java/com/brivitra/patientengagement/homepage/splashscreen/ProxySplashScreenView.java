/*
 * Shows a full-screen overlay in which the user picks which person to view, with a switch row that
 * can save that choice as the default person. After initialize stores the user context and
 * listener, applyTheme binds the child views on first use, colours them from the organization
 * theme, and registers this view with the selection view, which calls onPersonSelected back. That
 * callback places a copy of the tapped person's view over the original and moves it into the
 * header's patient image position. At the same time it fades the switch row and expands the
 * header. When the move ends, the listener is told which person was chosen. The static accessors
 * give the anonymous listener classes access to the private fields.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.SystemInsetsType;
import com.brivitra.patientengagement.homepage.HomePageDimens;
import com.brivitra.patientengagement.homepage.HomePersonUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.header.HeaderView;

import java.util.Collections;

/**
 * Splash screen to allow the user to select a person
 */
public class ProxySplashScreenView extends FrameLayout implements ProxySplashScreenSelectionView.OnPersonSelectedListener
{
    /**
     * Null until initialize runs; applyTheme returns early while it is null.
     */
    private UserContext m_userContext;
    private HeaderView m_header;
    private ProxySplashScreenSelectionView m_selectionView;
    private View m_rememberContainer;
    private Switch m_rememberSwitch;
    private MyChartTextView m_rememberDescription;

    /**
     * May be null, in which case the end-of-animation callbacks are skipped.
     */
    private SelectionListener m_listener;

    public ProxySplashScreenView(Context context) {
        super(context);
    }

    public ProxySplashScreenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProxySplashScreenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The selection title's top margin is the header's top bar height plus the general margin, so
     * the title starts below the bar.
     */
    private int getSelectionTopOffset()
    {
        return m_header.getTopBarHeight() + HomePageDimens.getGeneralMargin(getContext());
    }

    /**
     * Needs bindViews to have run, because it uses m_header and m_selectionView. Padding is
     * applied only when HomePageDimens has insets, and only to the sides chosen by the boolean
     * arguments.
     */
    public void applyInsets()
    {
        m_selectionView.setTitleTopMargin(getSelectionTopOffset());

        WindowInsetsCompat insets = HomePageDimens.getInsets();
        if(insets != null)
        {
            View container = findViewById(R.id.wp_splash_screen_container);
            SystemBarsUtils.applyInsetPadding(container, insets, true, false, true, false,
                    Collections.singletonList(SystemInsetsType.System));
        }
    }

    /**
     * Must be called before any selection is made. Calling it again applies the theme again, but
     * the views are bound only once because m_header is no longer null.
     */
    public void initialize(UserContext userContext, SelectionListener listener) {
        m_userContext = userContext;
        m_listener = listener;

        applyTheme();
    }

    /**
     * The layout must already be inflated into this view; otherwise these lookups return null and
     * applyTheme fails on the first dereference.
     */
    private void bindViews()
    {
        m_header = findViewById(R.id.wp_plain_header);
        m_selectionView = findViewById(R.id.wp_splash_screen_selection);
        m_rememberContainer = findViewById(R.id.wp_remember_container);
        m_rememberSwitch = findViewById(R.id.wp_remember_switch);
        m_rememberDescription = findViewById(R.id.wp_remember_description);

        // Consume all touches so they do not reach views behind the splash screen
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void applyTheme() {
        if (m_userContext == null) {
            return;
        }
        if (m_header == null) {
            bindViews();
        }

        IPETheme theme = m_userContext.getOrganization().getTheme();

        setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        // The header starts with no person set, hidden and fully collapsed at progress 1.0; the
        // "collapse" animator in onPersonSelected later runs it from 1.0 down to 0.0.
        m_header.setUserAndPerson(m_userContext, null);
        m_header.setBackgroundCollapseHeightOverride(0);
        m_header.setHeaderHidden(true, false);
        m_header.setCollapseProgress(1.0f);

        // Passes this view as the selection listener, which is how onPersonSelected gets called.
        m_selectionView.setUserContext(m_userContext, this);

        applyInsets();

        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);

        // An alpha of 37 out of 255 gives about 15% opacity. For example, a tint of 0xFF3366CC
        // becomes 0x253366CC.
        m_rememberContainer.setBackgroundColor(Color.argb(37, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor)));
        // Tapping anywhere in the row toggles the switch, not only taps on the switch itself.
        InstrumentationCallbacks.setOnClickListenerCalled(m_rememberContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRememberSwitch(ProxySplashScreenView.this).setChecked(!getRememberSwitch(ProxySplashScreenView.this).isChecked());
            }
        });

        Drawable thumbDrawable = m_rememberSwitch.getThumbDrawable();

        // ColorStateList uses the first spec that matches. The checked spec gives the tint, and
        // the empty spec must come last because it matches every state and falls back to grey.
        DrawableCompat.setTintList(thumbDrawable, new ColorStateList(new int[][]{
                new int[]{ android.R.attr.state_checked },
                new int[]{}
        }, new int[] {
                tintColor,
                getContext().getResources().getColor(R.color.wp_Grey)
        }));

        Drawable trackDrawable = m_rememberSwitch.getTrackDrawable();

        // The checked track uses the tint at alpha 204 (80%), so it stays lighter than the fully
        // opaque thumb.
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(new int[][]{
                new int[]{ android.R.attr.state_checked },
                new int[]{}
        }, new int[] {
                Color.argb(204, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor)),
                getContext().getResources().getColor(R.color.wp_Grey)
        }));

        // Screen readers reach the switch only after the selection view's last title label.
        ViewCompat.setAccessibilityDelegate(m_rememberSwitch, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setTraversalAfter(getSelectionView(ProxySplashScreenView.this).getLastTitleLabel());
            }
        });

        // The switch must have a content description from its layout, since toString is called on
        // it. The row's description text is appended after a comma so that both are read aloud.
        String contentDescription = m_rememberSwitch.getContentDescription().toString() + "," + m_rememberDescription.getText().toString();
        m_rememberSwitch.setContentDescription(contentDescription);
    }

    @Override
    public void onPersonSelected(final IPEPerson person, View selectedView) {
        // The switch state is read at the moment of the tap, and the person is saved as default
        // only if it is on.
        if (m_rememberSwitch.isChecked()) {
            HomePersonUtils.setDefaultPerson(m_userContext, person);
        }

        // Inflated with no parent so that it can be added below as an overlay child with its own
        // margins.
        View selectedPersonView = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_item_view, null, false);
        ProxySplashScreenSelectionView.PersonViewHolder personViewHolder = new ProxySplashScreenSelectionView.PersonViewHolder(selectedPersonView);
        personViewHolder.bind(person);
        personViewHolder.hideLabel();

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The offset places the copy exactly over the tapped view, as a start margin and a top
        // margin.
        int[] offset = getOffsetFromView(this, selectedView);
        lp.setMarginStart(offset[0]);
        lp.topMargin = offset[1];
        addView(selectedPersonView, lp);

        animateSelection(person, selectedView, selectedPersonView, personViewHolder.getPersonImage());

        // Disabled so the saved choice cannot change while the transition runs.
        m_rememberSwitch.setEnabled(false);
        ObjectAnimator remember = ObjectAnimator.ofFloat(m_rememberContainer, View.ALPHA, 1.0f, 0.0f);
        remember.setDuration(250);
        remember.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the row's layout space, so the views around it do not move.
                getRememberContainer(ProxySplashScreenView.this).setVisibility(View.INVISIBLE);
            }
        });

        // A property name is used, so HeaderView must have a setCollapse(float) setter. The header
        // goes from collapsed (1.0) to expanded (0.0) over 300 ms.
        ObjectAnimator header = ObjectAnimator.ofFloat(m_header, "collapse", 1.0f, 0.0f);
        header.setInterpolator(new DecelerateInterpolator());
        header.setDuration(300);

        AnimatorSet set = new AnimatorSet();
        // Runs independently of the view Animation started in animateSelection, which also lasts
        // 300 ms; the fade ends at 250 ms.
        set.playTogether(remember, header);
        set.start();
    }

    private void animateSelection(final IPEPerson person, final View selectedView, final View selectedPersonView, final View personImage)
    {
        // Start and end positions and widths are measured once, so later layout changes do not
        // alter the path.
        final int[] startPos = getOffsetFromView(this, selectedView);
        final int[] endPos = getOffsetFromView(this, m_header.getPatientImage());

        final int startWidth = selectedView.getWidth();
        final int endWidth = m_header.getPatientImage().getMeasuredWidth();

        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame recomputes the overlay's margins, and in the last phase its width and
                // the image size.
                LayoutParams people_layoutParams = (LayoutParams) selectedPersonView.getLayoutParams();

                /*
                    0.0f - 0.1f:
                        only horizontal movement
                    0.1f - 0.3f:
                        horiz and vert move simultaneously
                    0.3f - 1.0f:
                        vert move, increase width and height of the image
                 */

                if (interpolatedTime < 0.1f) {
                    // Horizontal travel is split into thirds, one for each 0.1 of time. For
                    // example, at 0.05 innerTime is 1/6, so the start margin is one sixth of the
                    // way across.
                    float innerTime = 1.0f / 3.0f * interpolatedTime / 0.1f;
                    people_layoutParams.setMarginStart(interpolate(innerTime, startPos[0], endPos[0]));
                    people_layoutParams.topMargin = startPos[1];
                } else if (interpolatedTime < 0.2f) {
                    float innerTime = (interpolatedTime - 0.1f) / 0.1f;
                    people_layoutParams.setMarginStart(interpolate(innerTime / 3.0f + 0.33333334f, startPos[0], endPos[0]));
                    // Vertical travel covers 1/8 of the distance in 0.1–0.2 and another 1/8 in
                    // 0.2–0.3, leaving 6/8 for the final phase.
                    people_layoutParams.topMargin = interpolate(innerTime / 8.0f, startPos[1], endPos[1]);
                } else if (interpolatedTime < 0.3f) {
                    float innerTime = (interpolatedTime - 0.2f) / 0.1f;
                    people_layoutParams.setMarginStart(interpolate(innerTime / 3.0f + 0.6666667f, startPos[0], endPos[0]));
                    people_layoutParams.topMargin = interpolate(0.125f + innerTime / 8.0f, startPos[1], endPos[1]);
                } else {
                    // For example, at 0.65 innerTime is 0.5, so the vertical fraction is 0.25 +
                    // 0.375 = 0.625 and the width is halfway between startWidth and endWidth.
                    float innerTime = (interpolatedTime - 0.3f) / 0.7f;
                    people_layoutParams.setMarginStart(endPos[0]);
                    people_layoutParams.topMargin = interpolate(0.25f + innerTime * 6.0f / 8.0f, startPos[1], endPos[1]);
                    people_layoutParams.width = interpolate(innerTime, startWidth, endWidth);

                    RelativeLayout.LayoutParams image_lp = (RelativeLayout.LayoutParams) personImage.getLayoutParams();

                    image_lp.width = interpolate(innerTime, startWidth, endWidth);
                    // Height is set from the same widths, so the image stays square and ends at
                    // the header image's width.
                    image_lp.height = interpolate(innerTime, startWidth, endWidth);

                    personImage.setLayoutParams(image_lp);
                }

                selectedPersonView.setLayoutParams(people_layoutParams);
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both callbacks fire only after the selection animation ends, and
                // selectPerson always runs before onAnimationsFinished. With no listener,
                // nothing happens.
                if (getListener(ProxySplashScreenView.this) != null) {
                    getListener(ProxySplashScreenView.this).selectPerson(person);
                    getListener(ProxySplashScreenView.this).onAnimationsFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The accelerate curve starts slowly. With the default factor, time becomes t², so the
        // horizontal-only phase, which ends at 0.1, lasts until about t = 0.316, roughly 95 ms of
        // the 300 ms.
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300);
        selectedPersonView.startAnimation(animation);
    }

    /**
     * A linear blend truncated toward zero by the int cast. For example, time 0.5 from 10 to 15
     * gives 12.5, which becomes 12; a time outside 0 to 1 extrapolates.
     */
    public static int interpolate(float time, int start, int end)
    {
        return (int) (start + (end - start) * time);
    }

    /**
     * Returns {start offset, top offset} of view within rootView. In right-to-left mode the start
     * offset is measured from the right edge: with the root at x 0 and width 1000, and the view at
     * x 700 and width 200, it is 1000 − 900 = 100. The direction comes from a boolean resource,
     * not from the view's layout direction.
     */
    private int[] getOffsetFromView(View rootView, View view)
    {
        int[] rootLoc = new int[2];
        rootView.getLocationOnScreen(rootLoc);

        int[] viewLoc = new int[2];
        view.getLocationOnScreen(viewLoc);

        if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            return new int[] { rootView.getWidth() - (viewLoc[0] - rootLoc[0] + view.getWidth()), viewLoc[1] - rootLoc[1] };
        } else {
            return new int[] { viewLoc[0] - rootLoc[0], viewLoc[1] - rootLoc[1] };
        }
    }

    /**
     * The static accessors below let the anonymous listener classes read the private fields.
     */
    public static ProxySplashScreenSelectionView getSelectionView(ProxySplashScreenView proxySplashScreenView) {
        return proxySplashScreenView.m_selectionView;
    }

    public static View getRememberContainer(ProxySplashScreenView proxySplashScreenView) {
        return proxySplashScreenView.m_rememberContainer;
    }

    public static Switch getRememberSwitch(ProxySplashScreenView proxySplashScreenView) {
        return proxySplashScreenView.m_rememberSwitch;
    }

    public static SelectionListener getListener(ProxySplashScreenView proxySplashScreenView) {
        return proxySplashScreenView.m_listener;
    }

    /**
     * Implemented by the host, which receives the chosen person once the selection animation ends.
     */
    public interface SelectionListener {
        void selectPerson(IPEPerson person);

        void onAnimationsFinished();
    }
}
