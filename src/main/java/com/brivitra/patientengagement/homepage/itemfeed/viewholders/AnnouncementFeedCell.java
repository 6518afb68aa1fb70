/*
 * Shows an announcement's title and body in a feed cell. bind decides which text goes into the
 * inherited displayText and whether bodyView is shown. It then sets a body margin that is larger
 * when the item has an icon or image URL. The image URL becomes the feed icon only when the item
 * supplies no icon drawable.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtils;
import com.brivitra.patientengagement.homepage.HomePageDimens;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AnnouncementFeedItem;

public class AnnouncementFeedCell extends FeedCell {

    private MyChartTextView bodyView;

    public AnnouncementFeedCell(@NonNull Context context) {
        super(context);
    }

    public AnnouncementFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnnouncementFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(AbstractFeedItem abstractFeedItem) {
        super.bind(abstractFeedItem);

        // Other item types get only the base binding.
        if (abstractFeedItem instanceof AnnouncementFeedItem) {
            final AnnouncementFeedItem feedItem = (AnnouncementFeedItem) abstractFeedItem;
            String title = feedItem.getTitleDisplayText();
            String body = feedItem.getBodyDisplayText();
            // Both present: title in semi-bold, body below. Title only: body hidden. Body only:
            // the body moves into displayText as plain text and bodyView is hidden. Neither:
            // bodyView is hidden and displayText keeps whatever the base bind set.
            if (!StringUtils.isNullOrWhiteSpace(title) && !StringUtils.isNullOrWhiteSpace(body)) {
                displayText.setSemiBoldText(title);
                bodyView.setVisibility(VISIBLE);
                bodyView.setText(body);
            } else if(!StringUtils.isNullOrWhiteSpace(title)){
                displayText.setSemiBoldText(title);
                bodyView.setVisibility(GONE);
            } else if(!StringUtils.isNullOrWhiteSpace(body)){
                displayText.setDisplayText(body);
                bodyView.setVisibility(GONE);
            } else {
                bodyView.setVisibility(GONE);
            }
            // Example: with an icon or an image URL, the spacing is spacingSmall plus
            // spacingLarge; with neither, it is spacingSmall alone.
            float spacing = ((feedItem.getIcon(getContext()) != null) || (!StringUtils.isNullOrWhiteSpace(feedItem.getImageUrl())))
                    ? HomePageDimens.spacingSmall + HomePageDimens.spacingLarge
                    : HomePageDimens.spacingSmall;

            // Recomputed and applied on every bind, so a cell reused for an item without an icon
            // gets the smaller margin back.
            UiUtils.setMargins(getContext(), bodyView, null, null, null, null, spacing, null);

            // An icon drawable takes precedence; the image URL is used as the feed icon only when
            // getIcon returns null and the URL is not blank.
            if(feedItem.getIcon(getContext()) == null && !StringUtils.isNullOrWhiteSpace((feedItem.getImageUrl()))) {
                displayText.setFeedIconImageView((ICacheableImageDataSource) () -> feedItem.getImageUrl());
            }
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        bodyView = (MyChartTextView) findViewById(R.id.wp_feed_announcement_body);
    }

}
