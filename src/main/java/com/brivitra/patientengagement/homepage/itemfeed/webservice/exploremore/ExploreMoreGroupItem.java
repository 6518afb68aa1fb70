package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a grouping of exploreMoreItems
 */
public class ExploreMoreGroupItem extends AbstractFeedItem {

    /**
     * Body display text for the group header text for the explore more items
     */
    @SerializedName("HeaderDisplayText")
    private String _headerDisplayText;

    /**
     * Icon key for the group icon for all of the explore more items in this group.
     */
    @SerializedName("HeaderIconKey")
    private String _headerIconKey;

    /**
     * An array of the items in this group
     */
    @SerializedName("ExploreMoreItems")
    private List<ExploreMoreItem> _exploreMoreItems;

    /**
     * Never returns null: a missing list from the payload yields a new empty list, which is not
     * stored back.
     */
    public List<ExploreMoreItem> getExploreMoreItems() {
        if (_exploreMoreItems != null) {
            return _exploreMoreItems;
        }
        return new ArrayList<ExploreMoreItem>();
    }

    public String getHeaderIconKey() {
        return _headerIconKey;
    }

    /**
     * Strips HTML before display; the raw field keeps the markup.
     */
    public String getHeaderDisplayText() {
        return StringUtils.removeHtml(_headerDisplayText);
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_explore_more_group;
    }

    @Override
    public boolean shouldShowSideBar() {
        // Group cells always render without the side bar.
        return false;
    }
}
