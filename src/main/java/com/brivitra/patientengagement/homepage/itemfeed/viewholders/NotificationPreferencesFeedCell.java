/*
 * Shows the notification-preferences feed card and, on launch, passes the email and phone from the
 * bound item along as query parameters. bind copies both values and hides the whole cell when the
 * item is marked hidden. launchUri adds both values to the URI and hands it to the container's
 * host.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.homepage.MenuLaunchHandler;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.NotificationPreferencesFeedItem;
import com.brivitra.patientengagement.homepage.menu.IMenuItem;

public class NotificationPreferencesFeedCell extends FeedCell implements MenuLaunchHandler {

    /**
     * Empty until a NotificationPreferencesFeedItem is bound, so a launch before that adds empty
     * values.
     */
    private String email = "";
    private String phone = "";
    private NotificationPreferencesFeedItem feedItem;

    public NotificationPreferencesFeedCell(@NonNull Context context) {
        super(context);
    }

    public NotificationPreferencesFeedCell(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NotificationPreferencesFeedCell(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(AbstractFeedItem feedItem) {
        super.bind(feedItem);
        // Any other item type leaves the previous visibility, email and phone in place.
        if (feedItem instanceof NotificationPreferencesFeedItem) {
            this.feedItem = (NotificationPreferencesFeedItem) feedItem;
            if (this.feedItem.isHidden()) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
            email = this.feedItem.getEmail();
            phone = this.feedItem.getPhone();
        }
    }

    @Override
    public void launchUri(Context context, IPEPerson person, String uri, String viewMoreDisplayText) {
        uri = WebUtil.addQueryParamToUrl(uri, "email", email, true);
        uri = WebUtil.addQueryParamToUrl(uri, "phone", phone, true);
        // The host launches the amended URI directly, without going through FeedCell's own
        // launchUri.
        getContainerViewHolder().getHost().launchUri(context, person, uri, viewMoreDisplayText);
    }

    @Override
    public void launchMenuItem(Context context, IPEPerson person, IMenuItem item) {
        super.launchMenuItem(context, person, item);
    }
}
