/*
 * Shows a suggestion card that leads to to-do tasks, with a semibold header and body text. When a
 * theme is available, the card border is tinted with the organization's positive button color. The
 * item's full display text becomes the header's content description, so screen readers read that
 * instead of only the visible header.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.MyChartCardView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ToDoSuggestedTasksFeedItem;

/**
 * Cell displaying a link to view to do tasks for the feed
 */
public class ToDoSuggestedTasksFeedCell extends FeedCell {

    private MyChartCardView cardView;
    private MyChartTextView bodyText;

    public ToDoSuggestedTasksFeedCell(@NonNull Context context) {
        super(context);
    }

    public ToDoSuggestedTasksFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToDoSuggestedTasksFeedCell(@NonNull Context context, @Nullable AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(AbstractFeedItem item) {
        super.bind(item);
        if (item instanceof ToDoSuggestedTasksFeedItem) {
            ToDoSuggestedTasksFeedItem feedItem = (ToDoSuggestedTasksFeedItem) item;

            IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
            Context context = getContext();
            // Without a theme for the current organization, or without a context, the border keeps
            // its current color.
            if (theme != null && context != null) {
                cardView.setBorderColor(theme.getBrandedColor(context,
                        IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR));
            }
            displayText.setSemiBoldText(feedItem.getHeaderText());
            bodyText.setText(feedItem.getBodyText());
            // The content description is set from the full display text, not the header text shown
            // above.
            displayText.setContentDescription(feedItem.getDisplayText());
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        // Both views are looked up once, after the inherited ones, and bind assumes they exist.
        cardView = findViewById(R.id.wp_hmp_feed_todo_suggested_tasks_card_view);
        bodyText = findViewById(R.id.wp_hmp_feed_todo_suggested_tasks_body);
    }
}
