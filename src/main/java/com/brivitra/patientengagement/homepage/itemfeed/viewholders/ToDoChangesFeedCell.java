package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ToDoChangesFeedItem;

/**
 * Cell displaying changed to do tasks for the feed.
 */
public class ToDoChangesFeedCell extends FeedCell {
    private ImageView watermark;

    private LinearLayout addedTasksContainer;
    private MyChartTextView addedTasksText;

    private LinearLayout contactedContainer;
    private MyChartTextView contactedText;

    public ToDoChangesFeedCell(@NonNull Context context) {
        super(context);
    }

    public ToDoChangesFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToDoChangesFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void findViews() {
        super.findViews();
        addedTasksContainer = this.findViewById(R.id.wp_todo_added_tasks_container);
        contactedContainer = this.findViewById(R.id.wp_todo_clinician_contacted_container);
        addedTasksText = this.findViewById(R.id.wp_todo_added_tasks_text);
        contactedText = this.findViewById(R.id.wp_todo_care_team_contacted_text);

        // Both lines stay hidden until an item with text for them is bound.
        addedTasksContainer.setVisibility(GONE);
        contactedContainer.setVisibility(GONE);

        watermark = findViewById(R.id.wp_watermark);
    }

    @Override
    public void bind(AbstractFeedItem item) {
        super.bind(item);

        if (item instanceof ToDoChangesFeedItem) {
            ToDoChangesFeedItem feedItem = (ToDoChangesFeedItem) item;

            // The title replaces whatever the inherited display text showed for an earlier item.
            displayText.setSemiBoldText(feedItem.getTitleDisplayText());

            // Null, empty or whitespace-only text counts as absent; for example "  " hides the
            // added-tasks line.
            if (!StringUtils.isNullOrWhiteSpace(feedItem.getAddedTasksText())) {
                addedTasksContainer.setVisibility(VISIBLE);
                addedTasksText.setText(feedItem.getAddedTasksText());
            } else {
                addedTasksContainer.setVisibility(GONE);
            }

            // Contacted text sent with the item comes first. Only when that text is blank does the
            // cell fall back to the notification flags.
            if (!StringUtils.isNullOrWhiteSpace(feedItem.getContactedText())) {
                contactedContainer.setVisibility(VISIBLE);
                contactedText.setText(feedItem.getContactedText());
            } else {
                // The clinic message wins. If the clinic and PCP flags are both true, only the
                // clinic string is shown. The PCP string shows only when the clinic flag is false.
                if (feedItem.isClinicNotified() || feedItem.isPcpNotified()) {
                    contactedContainer.setVisibility(VISIBLE);
                    if (feedItem.isClinicNotified()) {
                        contactedText.setText(getContext().getResources().getString(R.string.wp_homepage_todo_changes_clinic_contacted));
                    } else {
                        contactedText.setText(getContext().getResources().getString(R.string.wp_homepage_todo_changes_pcp_contacted));
                    }
                } else
                    contactedContainer.setVisibility(GONE);
            }

            // The watermark follows shouldShowWatermark on every bind.
            if (!feedItem.shouldShowWatermark()) {
                watermark.setVisibility(GONE);
            } else {
                watermark.setVisibility(VISIBLE);
            }
        }

    }
}
