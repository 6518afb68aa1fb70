/*
 * Callback for actions taken on feed items; the default is a no-op, so implementers override it
 * only when needed.
 */
package com.brivitra.patientengagement.homepage;

import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;

public interface FeedActionListener {
    default void onFeedAction(FeedActionButtonsControl.ActionSource actionSource, Action feedAction) {

    }

}
