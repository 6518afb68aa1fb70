/*
 * Shows a to-do summary row in one of two layouts, chosen by whether the item has a title. With a
 * title, it shows the task list and a progress view of done tasks over total tasks, and hides the
 * arc. Without one, it hides the list and shows an arc progress bar colored from the
 * organization's tint. The watermark follows the item on every bind.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.ui.ArcProgress;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedToDoTaskControl;
import com.brivitra.patientengagement.homepage.itemfeed.views.ToDoSummaryProgressView;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ToDoSummaryFeedItem;

/**
 * Cell displaying to do tasks for the feed
 */
public class ToDoSummaryFeedCell extends FeedCell {
    private FeedToDoTaskControl todoListControl;
    private ToDoSummaryProgressView progressView;
    private LinearLayout itemList;
    private ImageView watermark;
    /**
     * These default arc colors are opaque ARGB ints. Bind replaces both with theme colors when the
     * organization has a theme, and the new values stay for later binds of this cell.
     */
    private int unfinishedColor = packColor(0.27f, 0.67f, 0.95f);
    private int finishedColor = packColor(0.05f, 0.41f, 0.67f);

    public ToDoSummaryFeedCell(@NonNull Context context) {
        super(context);
    }

    public ToDoSummaryFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToDoSummaryFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void findViews() {
        super.findViews();
        itemList = findViewById(R.id.wp_todo_summary_card_item_list);
        todoListControl = findViewById(R.id.wp_hmp_todo_summary_list_display);
        progressView = findViewById(R.id.wp_todo_progress);
        watermark = findViewById(R.id.wp_watermark);


    }

    @Override
    public void bind(AbstractFeedItem item) {
        super.bind(item);

        if (item instanceof ToDoSummaryFeedItem) {
            ToDoSummaryFeedItem feedItem = (ToDoSummaryFeedItem) item;
            String titleDisplayText = feedItem.getTitleDisplayText();
            // A null title picks the arc layout; an empty string still picks the list layout.
            if (titleDisplayText != null) {
                displayText.setSemiBoldText(titleDisplayText);
                itemList.setVisibility(VISIBLE);
                // The arc is looked up by id on each bind rather than being cached in findViews.
                findViewById(R.id.wp_todo_summary_progress_arc).setVisibility(GONE);
                todoListControl.bindItem(feedItem);
                progressView.bindProgress(feedItem.getDoneTasks(), feedItem.getTotalTasks(), feedItem.getCompletedText());
            } else {
                itemList.setVisibility(GONE);
                ArcProgress progressBar = findViewById(R.id.wp_todo_summary_progress_arc);
                progressBar.setVisibility(VISIBLE);
                progressBar.setBottomText(getResources().getString(R.string.wp_homepage_todo_summary_completed));

                OrganizationContext context = ContextProvider.get().getContext();
                if (context.getOrganization() != null && context.getOrganization().getTheme() != null) {
                    finishedColor = context.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
                    // The unfinished stroke is the tint color with alpha 0x4C, which is 76 of 255,
                    // or about 30% opacity.
                    unfinishedColor = ColorUtils.setAlphaComponent(finishedColor, 0x4C);
                }

                progressBar.setTextColor(finishedColor);
                progressBar.setFinishedStrokeColor(finishedColor);
                progressBar.setUnfinishedStrokeColor(unfinishedColor);
                // The completion percentage is rounded to the nearest whole number, with halves
                // rounding up; for example 66.5 becomes 67 and 33.4 becomes 33.
                progressBar.setProgress(Math.round(feedItem.getCompletionPercentage()));
            }

            if (!feedItem.shouldShowWatermark()) {
                watermark.setVisibility(GONE);
            } else {
                watermark.setVisibility(VISIBLE);
            }
        }

    }

    /**
     * Packs red, green and blue fractions from 0 to 1 into an opaque ARGB int. Each channel is
     * scaled to 0..255 and rounded by adding 0.5 before truncation. Alpha 0xFF goes in bits 24-31,
     * red in 16-23, green in 8-15 and blue in 0-7. For example, red 0.27 gives 68.85+0.5=69.35,
     * which truncates to 69 (0x45).
     */
    private static int packColor(float r, float g, float b) {
        return ((((int) (r * 255 + 0.5f)) << 16)) | (0xFF << 24) | ((((int) (g * 255 + 0.5f)) << 8)) | ((int) (b * 255 + 0.5f));
    }
}
