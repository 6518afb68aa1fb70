package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils;
import com.brivitra.patientengagement.core.utilities.SystemInsetsType;
import com.brivitra.patientengagement.core.utilities.UiUtil;

import java.util.Collections;

/**
 * This class will be used to show the error banner on top of all the community
 * connect cards.
 *
 */

public class H2GErrorBannerView extends FrameLayout {

    public interface IH2GErrorBannerListener {
        /**
         * Callback to the banner listener if any of the clickable item on the banner is clicked
         */
        void onSelectedH2GErrorBanner();
        /**
         * Callback to the banner listener if dismiss/X is clicked
         */
        void onDismissH2GErrorBanner();
    }

    private ImageView _warning;
    private ImageView _dismiss;
    private MyChartTextView _bannerText;
    private LinearLayout _bannerTextContainerForLargeFont;
    private MyChartTextView _bannerTextForLargeFont;
    private MyChartTextView _tapForDetails;
    private IH2GErrorBannerListener _listener;
    private View _mainView;
    private ViewTreeObserver.OnGlobalLayoutListener _bannerLayoutListener;

    private H2GErrorBannerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public H2GErrorBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public H2GErrorBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The layout is inflated with a null parent and then added with explicit MATCH_PARENT
        // params, since the layout's own root params are dropped.
        FrameLayout banner = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.wp_h2g_banner, null);
        addView(banner, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _mainView = banner;

        _warning = (ImageView) banner.findViewById(R.id.wp_warning_image);
        _dismiss = (ImageView) banner.findViewById(R.id.wp_dismiss_button);
        _bannerText = (MyChartTextView) banner.findViewById(R.id.wp_banner_text);
        _bannerTextContainerForLargeFont = (LinearLayout) banner.findViewById(R.id.wp_banner_text_large_font_container);
        _bannerTextForLargeFont = (MyChartTextView) banner.findViewById(R.id.wp_banner_text_large_font);
        _tapForDetails = (MyChartTextView) banner.findViewById(R.id.wp_banner_text_tap_for_detail);


        Drawable d = getResources().getDrawable(R.drawable.action_x);
        UiUtil.colorifyDrawable(d, getResources().getColor(R.color.wp_Grey));
        _dismiss.setContentDescription(getResources().getString(R.string.wp_community_dismiss_error));
        _dismiss.setImageDrawable(d);
        // Fixed tag, so the dismiss button can be found by tag.
        _dismiss.setTag("ACCESSIBILITY_H2G_ERROR_BANNER_DISMISS");

        banner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.onSelectedH2GErrorBanner();
                }
            }
        });

        _dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.onDismissH2GErrorBanner();
                }
            }
        });

        SystemBarsUtils.applyEdgeToEdgePadding(_mainView, true, false, true, false, Collections.singletonList(SystemInsetsType.System));
    }

    /**
     * Sets the banner text. If the banner text is greater than 3 lines then switch to the large font layout
     * @param text Text to be set on the banner
     */
    public void setBannerText(String text){

        _bannerText.setText(text);
        _bannerTextForLargeFont.setText(text);
        _tapForDetails.setText(R.string.wp_community_tap_for_details_message);
        // Line count is only known after layout, so the choice between layouts is made in a global
        // layout listener. The listener added by a previous call is removed first, so only one
        // runs on every later layout.
        if (_bannerLayoutListener != null) {
            _bannerText.getViewTreeObserver().removeOnGlobalLayoutListener(_bannerLayoutListener);
        }
        _bannerLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // More than 3 lines switches to the large-font container, which also holds
                        // the tap-for-details text.
                        if (_bannerText.getLineCount() > 3){
                            _bannerText.setVisibility(View.GONE);
                            _bannerTextContainerForLargeFont.setVisibility(View.VISIBLE);
                        }
                        else {
                            _bannerTextContainerForLargeFont.setVisibility(View.GONE);
                            _bannerText.setVisibility(View.VISIBLE);
                        }
                    }
                };
        _bannerText.getViewTreeObserver().addOnGlobalLayoutListener(_bannerLayoutListener);
    }


    public void setListener(IH2GErrorBannerListener listener) {
        _listener = listener;
    }

    /**
     * A null insets value leaves the padding set at init in place.
     */
    public void updateInsets(WindowInsetsCompat insets) {
        if(insets != null) {
            SystemBarsUtils.applyInsetPadding(_mainView, insets, true, false, true, false, Collections.singletonList(SystemInsetsType.System));
        }
    }

}
