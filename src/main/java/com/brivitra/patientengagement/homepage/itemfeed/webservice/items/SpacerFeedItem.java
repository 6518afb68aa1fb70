/*
 * A blank feed entry used for vertical spacing; its height is never negative and it never shows a
 * side bar.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

public class SpacerFeedItem extends FeedItem {
    private int _height = 0;

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_spacer_item;
    }

    public int getHeight() {
        return _height;
    }
    public void setHeight(int height) {
        // Negative heights are stored as zero, so setHeight(-8) leaves getHeight() returning 0.
        _height = height < 0 ? 0 : height; }

    public boolean shouldShowSideBar() { return false; }

}
