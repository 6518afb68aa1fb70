/*
 * A feed entry for pregnancy progress. It carries a formatted due date, the gestational age, a
 * size comparison with its icon key, and whether the user self-enrolled in a care plan. Values
 * pass through unchanged from the JSON, and the item renders with its own layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class PregnancyHubProgressFeedItem extends FeedItem {
    @SerializedName("DueDateFormattedDisplayText")
    private String _dueDateFormattedDisplayText;
    @SerializedName("GestationAgeDisplayText")
    private String _gestationAgeDisplayText;
    @SerializedName("SizeComparisonDisplayText")
    private String _sizeComparisonDisplayText;
    @SerializedName("SizeComparisonIconKey")
    private String _sizeComparisonIconKey;
    /**
     * A missing key leaves this false, the default for a primitive boolean field.
     */
    @SerializedName("HasSelfEnrolledInCarePlan")
    private boolean _hasSelfEnrolledInCarePlan;

    public String getDueDateFormattedDisplayText(){
        return _dueDateFormattedDisplayText;
    }

    public String getGestationAgeDisplayText(){
        return _gestationAgeDisplayText;
    }

    public String getSizeComparisonDisplayText(){
        return _sizeComparisonDisplayText;
    }

    public String getSizeComparisonIconKey(){
        return _sizeComparisonIconKey;
    }

    public boolean getHasSelfEnrolledInCarePlan(){
        return _hasSelfEnrolledInCarePlan;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_pregnancy_hub_progress;
    }
}
