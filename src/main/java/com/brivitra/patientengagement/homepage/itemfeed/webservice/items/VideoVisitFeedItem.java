package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import androidx.compose.runtime.internal.StabilityInferred;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

/**
 * FeedItem for video visits
 */
@StabilityInferred(parameters = 0)
public final class VideoVisitFeedItem extends FeedItem {

    /**
     * Compose stability marker read by the Compose runtime; the value must stay as set in the
     * static block.
     */
    public static final int $stable;

    static {
        $stable = 8;
    }

    @SerializedName("VisitTypeDisplayText")
    @Nullable
    private String visitTypeDisplayText;

    /**
     * Both fields are nullable because Gson leaves them null when the keys are absent.
     */
    @SerializedName("VisitDetails")
    @Nullable
    private VisitDisplayDetails visitDetails;

    @Override
    public int getViewHolderLayoutId() {
        // Layout for video visits, separate from the upcoming-appointment layout although both
        // carry VisitDisplayDetails.
        return R.layout.wp_hmp_feed_video_visit;
    }

    /**
     * Get data for how the visit date should be displayed on the front-end.
     */
    @Nullable
    public final VisitDisplayDetails getVisitDetails() {
        return visitDetails;
    }

    /**
     * Get the text that should be displayed for the visit type.
     */
    @Nullable
    public final String getVisitTypeDisplayText() {
        return visitTypeDisplayText;
    }
}
