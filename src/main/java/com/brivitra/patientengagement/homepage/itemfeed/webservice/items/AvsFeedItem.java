/*
 * Feed card carrying a feature name and optional visit details read by Gson. getVisitDetails may
 * return null, so callers must check it before use, and the layout id selects the card's view.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class AvsFeedItem extends FeedItem {
    @SerializedName("FeatureNameDisplayText")
    private String _featureNameDisplayText;

    @SerializedName("VisitDetails")
    @Nullable
    private VisitDisplayDetails _visitDetails;

    public String getFeatureNameDisplayText() {
        return _featureNameDisplayText;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_avs;
    }

    @Nullable
    public VisitDisplayDetails getVisitDetails() {
        return _visitDetails;
    }
}
