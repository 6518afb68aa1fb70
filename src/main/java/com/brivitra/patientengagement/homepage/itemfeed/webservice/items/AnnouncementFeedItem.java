/*
 * Announcement card data that Gson reads from JSON: body text, image url and title are exposed
 * through plain getters, and getViewHolderLayoutId selects the announcement layout for the feed.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class AnnouncementFeedItem extends FeedItem {
    
    @SerializedName("BodyDisplayText")
    private String _bodyDisplayText;

    @SerializedName("ImageUrl")
    private String _imageUrl;

    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;

    public String getBodyDisplayText() {
        return _bodyDisplayText;
    }

    public String getImageUrl() {
        return _imageUrl;
    }

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    @Override
    public int getViewHolderLayoutId(){
        return R.layout.wp_hmp_feed_announcement;
    }

}
