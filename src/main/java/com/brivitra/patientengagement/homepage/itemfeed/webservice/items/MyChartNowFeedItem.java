/*
 * A feed entry that carries a context id, department, encounter reason, start and end dates, and a
 * what's-new line, all as server-formatted strings, and uses its own layout. Each getter returns
 * the parsed value unchanged, so a key missing from the JSON reads as null.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class MyChartNowFeedItem extends FeedItem {
    @SerializedName("NowContextId")
    private String _nowContextId;
    @SerializedName("DepartmentDisplayText")
    private String _departmentDisplayText;
    @SerializedName("EncounterReasonDisplayText")
    private String _encounterReasonDisplayText;
    /**
     * The dates arrive already formatted for display; nothing in this class parses or compares
     * them.
     */
    @SerializedName("StartDateDisplayText")
    private String _startDateDisplayText;
    @SerializedName("EndDateDisplayText")
    private String _endDateDisplayText;
    @SerializedName("WhatsNewDisplayText")
    private String _whatsNewDisplayText;

    public String getNowContextId() {
        return _nowContextId;
    }

    public String getDepartmentDisplayText() {
        return _departmentDisplayText;
    }

    public String getEncounterReasonDisplayText() {
        return _encounterReasonDisplayText;
    }

    public String getStartDateDisplayText() {
        return _startDateDisplayText;
    }

    public String getEndDateDisplayText() {
        return _endDateDisplayText;
    }

    public String getWhatsNewDisplayText() {
        return _whatsNewDisplayText;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_mychart_now;
    }

}
