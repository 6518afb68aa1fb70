package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

/**
 * The row shown in place of the feed while it loads: a spinner, with no side bar.
 */
public class LoadingFeedItem extends FeedItem {

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_loading;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }
}
