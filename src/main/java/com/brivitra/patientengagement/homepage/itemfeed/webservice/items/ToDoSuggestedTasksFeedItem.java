/*
 * A feed entry for suggested to-do tasks, with a header and body text and its own layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class ToDoSuggestedTasksFeedItem extends FeedItem {
    /**
     * Filled from the JSON key SummaryText but exposed as getBodyText, so the wire name and the
     * code name differ.
     */
    @SerializedName("SummaryText")
    private String _bodyText;
    @SerializedName("HeaderText")
    private String _headerText;

    public String getBodyText() {
        return _bodyText;
    }
    public String getHeaderText() {
        return _headerText;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_todo_suggested_tasks;
    }
}
