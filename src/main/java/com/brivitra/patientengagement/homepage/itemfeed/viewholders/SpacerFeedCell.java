/*
 * Renders a blank feed row whose height comes from a SpacerFeedItem. The base bind calls the empty
 * findViews once, then this cell copies the item's height into its current layout params and sets
 * them again; other item types leave the height as it was.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.SpacerFeedItem;

/**
 * Cell displaying spacer for the feed
 */
public class SpacerFeedCell extends BaseFeedCell {

    public SpacerFeedCell(@NonNull Context context) {
        super(context);
    }

    public SpacerFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpacerFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * No child views need looking up, so this only fills the abstract method.
     */
    @Override
    public void findViews() {
    }

    @Override
    public void bind(AbstractFeedItem item) {
        super.bind(item);
        if (item instanceof SpacerFeedItem) {
            SpacerFeedItem feedItem = (SpacerFeedItem) item;
            // The cell must already have layout params set. Their height field is in pixels, so
            // the item's height is used as a pixel count.
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = feedItem.getHeight();
            // Setting the params again asks the view for a new layout; changing the field alone
            // would not.
            setLayoutParams(params);
        }
    }
}
