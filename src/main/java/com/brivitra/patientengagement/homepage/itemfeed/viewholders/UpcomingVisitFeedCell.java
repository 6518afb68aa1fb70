/*
 * Shows an upcoming visit row. The visit type is a semibold title, the visit details go through a
 * details control, and the watermark is set from the item. When the item has monitoring text, the
 * title gets an animated top-right icon, tinted with the organization's tint color, that shows
 * that text in a long toast when tapped.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedVisitDetailsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.UpcomingVisitFeedItem;

/**
 * Cell displaying upcoming provider visits for the feed
 */
public class UpcomingVisitFeedCell extends FeedCell {
    private FeedVisitDetailsControl visitDetailsControl;
    private ImageView watermark;

    public UpcomingVisitFeedCell(@NonNull Context context) {
        super(context);
    }

    public UpcomingVisitFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UpcomingVisitFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void findViews() {
        super.findViews();
        visitDetailsControl = findViewById(R.id.wp_hmp_visit_display);
        watermark = findViewById(R.id.wp_watermark);

    }

    @Override
    public void bind(AbstractFeedItem item) {
        super.bind(item);

        if (item instanceof UpcomingVisitFeedItem) {
            final UpcomingVisitFeedItem visitItem = (UpcomingVisitFeedItem) item;

            displayText.setSemiBoldText(visitItem.getVisitTypeDisplayText());
            // Null or whitespace-only monitoring text counts as absent, so no icon is added for
            // it.
            if (!StringUtils.isNullOrWhiteSpace(visitItem.getVisitBeingMonitoredDisplayText())) {
                // The text is held in a final local so the anonymous click listener below can
                // capture it.
                final String monitoredText = visitItem.getVisitBeingMonitoredDisplayText();
                displayText.setTopRightIcon(R.drawable.wp_icon_geo_monitored_active_animated,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtil.makeText(getContext(), monitoredText, Toast.LENGTH_LONG).show();
                            }
                        });

                // This assumes the current context has an organization with a theme. The drawable
                // is tinted before its animation is started.
                UiUtil.colorifyDrawable(displayText.getTopRightDrawable(), ContextProvider.get().getContext().getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
                // Only a drawable that implements Animatable is started; any other drawable is
                // shown as it is.
                if (displayText.getTopRightDrawable() instanceof Animatable) {
                    ((Animatable) displayText.getTopRightDrawable()).start();
                }
            }
            visitDetailsControl.bind(visitItem.getVisitDetails());

            // Watermark visibility is set on every bind, so a recycled cell does not carry it over
            // from an earlier item.
            if (!visitItem.shouldShowWatermark()) {
                watermark.setVisibility(GONE);
            } else {
                watermark.setVisibility(VISIBLE);
            }

        }

    }
}
