/*
 * Carries one upcoming visit as Gson deserializes it from JSON: an identifier, the visit-type and
 * monitoring display texts, and a nested VisitDisplayDetails for date, time and place. The layout
 * id selects the upcoming-appointment view.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * FeedItem for upcoming appointments
 */
public class UpcomingVisitFeedItem extends FeedItem {
    @SerializedName("Csn")
    private String _csn;

    @SerializedName("VisitTypeDisplayText")
    private String _visitTypeDisplayText;

    @SerializedName("VisitBeingMonitoredDisplayText")
    private String _visitBeingMonitoredDisplayText;

    @SerializedName("ECheckInStatusDisplayText")
    private String _eCheckInStatusDisplayText;

    /**
     * Nested object that is null when the JSON omits VisitDetails, so callers must null-check
     * getVisitDetails before reading dates.
     */
    @SerializedName("VisitDetails")
    private VisitDisplayDetails _visitDetails;

    public String getCsn() {
        return _csn;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_upcoming_appointment;
    }

    public String getVisitBeingMonitoredDisplayText() {
        return _visitBeingMonitoredDisplayText;
    }

    @Nullable
    public VisitDisplayDetails getVisitDetails() {
        return _visitDetails;
    }

    public String getVisitTypeDisplayText() {
        return _visitTypeDisplayText;
    }
}
