package com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager;

/**
 * Interface contract for any class that wants to listen for page selection changes by the device.
 * See {@link PageSnapScrollListener}
 */

public interface PageSelectionListener {

    /**
     * The position is already mirrored for right-to-left layouts by PageSnapScrollListener before
     * this is called.
     */
    void onPageSelected(final int selectedPosition);
}
