/*
 * Binds a PersonFeedItem into a header cell that shows the person's nickname, picture and a
 * colored badge with their feed item count, and gives the cell a single spoken description. Unlike
 * the other cells, it extends BaseFeedCell, and its findViews looks up only its own three views.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomePageDimens;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PersonFeedItem;

public class PersonFeedCell extends BaseFeedCell {

    private MyChartTextView nameText;
    private PersonImageView personImage;
    private TextView feedTotalText;

    public PersonFeedCell(@NonNull Context context) {
        super(context);
    }

    public PersonFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(AbstractFeedItem feedItem) {
        super.bind(feedItem);
        // Other item types leave these views as they were.
        if (feedItem instanceof PersonFeedItem) {
            PersonFeedItem item = (PersonFeedItem) feedItem;
            nameText.setText(item.getPerson().getNickname(nameText.getContext(), true));
            nameText.setTextColor(item.getPerson().getTextColor(nameText.getContext()));
            personImage.setPerson(item.getPerson(), HomePageDimens.getWelcomeHeight(getContext()));

            // A total of zero hides the badge; any other value shows it, so a total of 5 displays
            // "5".
            if (item.getFeedTotal() == 0) { feedTotalText.setVisibility(GONE); }
            else {
                feedTotalText.setVisibility(VISIBLE);
                feedTotalText.setText(item.getFeedTotal() + "");
                // The badge background is loaded and tinted with the person's color on each bind
                // that has a nonzero total.
                Drawable feedTotalBackground = getContext().getResources().getDrawable(R.drawable.wp_notification_background);
                UiUtil.colorifyDrawable(feedTotalBackground, item.getPerson().getColor(getContext()));
                feedTotalText.setBackground(feedTotalBackground);
            }
            // The total chooses the plural form and, together with the name, fills the format
            // string, so a total of zero still produces a description even though the badge is
            // hidden.
            this.setContentDescription(getResources().getQuantityString(R.plurals.wp_homepage_accessibility_feed_header_text,
                    item.getFeedTotal(), item.getFeedTotal(), nameText.getText()));
            // Making the cell focusable lets accessibility focus land on it and read this
            // description.
            setFocusable(true);
        }
    }

    /**
     * Does not call super.findViews(), so only these three views are bound here.
     */
    @Override
    public void findViews() {
        nameText = findViewById(R.id.wp_person_name);
        personImage = findViewById(R.id.wp_person_icon);
        feedTotalText = findViewById(R.id.wp_feed_item_total);
    }

}
