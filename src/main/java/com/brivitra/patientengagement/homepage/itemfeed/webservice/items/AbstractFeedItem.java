package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

/**
 * Base of every row of the home page feed. The feed adapter creates one instance of each item
 * class with its no-argument constructor to learn the layout of its cell.
 */
public abstract class AbstractFeedItem {

    /**
     * @return the layout inflated for the item's cell; its root is the cell view.
     */
    public abstract int getViewHolderLayoutId();

    /**
     * Items are drawn with the person's side bar unless they say otherwise.
     */
    public boolean shouldShowSideBar() {
        return true;
    }
}
