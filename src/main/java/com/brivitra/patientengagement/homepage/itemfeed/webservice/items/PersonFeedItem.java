package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import androidx.annotation.Keep;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.R;

/**
 * Built on the client from a session person, not from JSON: neither field has a serialized name.
 */
public class PersonFeedItem extends FeedItem {

    int feedTotal;
    IPEPerson person;

    @Keep
    public PersonFeedItem() {

    }

    public PersonFeedItem(IPEPerson person, int feedTotal) {
        this.person = person;
        this.feedTotal = feedTotal;
    }

    /**
     * Returns total number of modules in person's feed.
     * @return see description.
     */
    public int getFeedTotal() {
        return feedTotal;
    }

    /**
     * Sets total number of modules in person's feed.
     * @param feedTotal see description.
     */
    public void setFeedTotal(int feedTotal) {
        this.feedTotal = feedTotal;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_person;
    }

    /**
     * Person header rows never show the sidebar, whatever the hidden flag says.
     */
    @Override
    public boolean shouldShowSideBar() {
        return false;
    }

    public IPEPerson getPerson() {
        return person;
    }
}
