/*
 * A feed entry that summarizes to-do changes. It holds a title, the added tasks text, the
 * contacted text, and two flags for whether the primary care provider and the clinic were
 * notified. All values are returned as parsed.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class ToDoChangesFeedItem extends FeedItem {
    @SerializedName("AddedTasksText")
    private String _addedTasksText;
    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;
    @SerializedName("ContactedText")
    private String _contactedText;
    @SerializedName("HasPcpNotified")
    private boolean _hasPcpNotified;
    @SerializedName("HasClinicNotified")
    private boolean _hasClinicNotified;

    public String getAddedTasksText() {
        return _addedTasksText;
    }

    public String getContactedText() {
        return _contactedText;
    }

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_todo_changes;
    }

    /**
     * The getter names drop the "Has" of their JSON keys: isClinicNotified reads
     * HasClinicNotified.
     */
    public boolean isClinicNotified() { return _hasClinicNotified; }

    public boolean isPcpNotified() { return _hasPcpNotified; }
}
