/*
 * Draws the onboarding header, a themed bar holding a skip button and an organization logo. Every
 * constructor inflates the layout and wires the skip click. setUpContent must then supply the user
 * context and listener; it colors the bar, sets the button text and may start an asynchronous logo
 * load. Skip taps go to the listener and are dropped until one is set, while the skip button's
 * visibility and accessibility description are controlled separately by enableSkipButton.
 */
package com.brivitra.patientengagement.core.onboarding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PEThemeProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

public class OnboardingHeaderView extends LinearLayout  {

    private IOnboardingHeaderListener _headerListener;
    private FrameLayout _mainView;
    private TextView _skipButton;
    private ImageView _logoView;
    /**
     * Read by applyTheme to decide whether to load the logo, so setUpContent assigns it before
     * theming.
     */
    private UserContext _userContext;

    public OnboardingHeaderView(Context context) {
        super(context);
        shareInit();
    }

    public OnboardingHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        shareInit();
    }

    public OnboardingHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shareInit();
    }

    /**
     * Shows the skip button. A null or whitespace-only description leaves the existing content
     * description unchanged.
     */
    public void enableSkipButton(String desc) {
        _skipButton.setVisibility(VISIBLE);

        // If this is a non-null value, it's assumed that the caller sends in a properly formatted (and potentially
        // translated) description of the skip button.
        if (!StringUtils.isNullOrWhiteSpace(desc)) {
            _skipButton.setContentDescription(desc);
        }
    }

    /**
     * Sends an accessibility event from the skip button, and does nothing if the button was not
     * found in the layout.
     */
    public void focusSkip() {
        if (_skipButton != null) {
            _skipButton.sendAccessibilityEvent(8);
        }
    }

    private void applyTheme() {

        // Without a current theme the bar falls back to translucent black with white text. With a
        // theme, both colors come from its branded bar tint and bar text colors.
        IPETheme theme = PEThemeProvider.getCurrentPETheme();
        int tintColor = Color.parseColor("#33000000");
        int textColor = getResources().getColor(R.color.wp_White);
        if (theme != null) {
            tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BAR_TINT_COLOR);
            textColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BAR_TEXT_COLOR);
        }

        _mainView.setBackgroundColor(tintColor);
        _skipButton.setTextColor(textColor);
        _skipButton.setBackgroundColor(Color.TRANSPARENT);

        // The logo is requested only for a user context that has an organization. It is skipped
        // when the MyChartRef component is absent or hides the toolbar.
        if (_userContext != null && _userContext.getOrganization() != null) {
            IMyChartRefComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            if (api == null || api.shouldHideToolBar()) { // Don't bother loading unused image
                return;
            }

            // The load is asynchronous. On success, the brand bitmap is merged by
            // BitmapUtil.combineEpicLogoWithBrandLogo using the organization theme and then shown;
            // on failure, the logo view becomes INVISIBLE and still keeps its space in the layout.
            _userContext.getOrganization().getBrandLogo(getContext(), new IImageLoaderListener() {
                @Override
                public void onImageLoaded(@NonNull BitmapDrawable image, @Nullable IImageDataSource source) {
                    Bitmap combinedToolbarLogo = BitmapUtil.combineEpicLogoWithBrandLogo(image.getBitmap(), _userContext.getOrganization().getTheme(), OnboardingHeaderView.this.getContext());
                    _logoView.setImageBitmap(combinedToolbarLogo);
                }

                @Override
                public void onImageLoadFailed(@NonNull IImageDataSource imageDataSource) {
                    _logoView.setVisibility(INVISIBLE); // Hide the logo view
                }
            }, false);
        }
    }

    /**
     * Taps that arrive before setUpContent supplies a listener are ignored.
     */
    private void onSkipTapped() {
        if (_headerListener == null) {
            return;
        }
        _headerListener.skipTapped();
    }

    private void setViewStrings() {
        _skipButton.setText(R.string.wp_core_onboarding_skip);
    }

    private void shareInit() {
        // Inflated with a null root, so the layout's own params are dropped and explicit
        // full-width, wrap-height params are passed to addView.
        _mainView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_core_onboarding_header, null);
        addView(_mainView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        _skipButton = _mainView.findViewById(R.id.wp_skip_button);
        _logoView = _mainView.findViewById(R.id.wp_logo_view);

        InstrumentationCallbacks.setOnClickListenerCalled(_skipButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipTapped();
            }
        });
    }

    /**
     * Returns false when the button is missing. Otherwise it returns true for both INVISIBLE and
     * GONE, since only VISIBLE counts as shown.
     */
    public boolean isSkipHidden() {
        return _skipButton != null && _skipButton.getVisibility() != VISIBLE;
    }

    public void setHeaderPadding(int left, int top, int right, int bottom) {
        _mainView.setPadding(left, top, right, bottom);
    }

    /**
     * Assigns both fields before theming because applyTheme reads the user context. Calling it
     * again re-applies the colors and may start another logo load.
     */
    public void setUpContent(UserContext userContext, IOnboardingHeaderListener listener) {
        _userContext = userContext;
        _headerListener = listener;
        applyTheme();
        setViewStrings();
    }
}
