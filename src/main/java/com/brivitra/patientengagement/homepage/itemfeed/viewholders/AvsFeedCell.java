/*
 * Shows an Avs feed item. The feature name goes into the inherited displayText as semi-bold text,
 * and the item's visit details are passed to a FeedVisitDetailsControl. findViews looks up that
 * control, and it must run before bind.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedVisitDetailsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AvsFeedItem;

public class AvsFeedCell extends FeedCell {

    private FeedVisitDetailsControl visitDetailsControl;

    public AvsFeedCell(@NonNull Context context) {
        super(context);
    }

    public AvsFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AvsFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void bind(AbstractFeedItem abstractFeedItem) {
        super.bind(abstractFeedItem);

        // Items of any other type receive only the base binding.
        if (abstractFeedItem instanceof AvsFeedItem) {
            AvsFeedItem feedItem = (AvsFeedItem) abstractFeedItem;

            displayText.setSemiBoldText(feedItem.getFeatureNameDisplayText());

            // Rendering of the visit details is delegated entirely to the control.
            visitDetailsControl.bind(feedItem.getVisitDetails());

        }

    }

    @Override
    public void findViews() {
        super.findViews();

        // Throws ClassCastException if this id resolves to a view that is not a
        // FeedVisitDetailsControl.
        visitDetailsControl = (FeedVisitDetailsControl) findViewById(R.id.wp_hmp_visit_display);
    }
}
