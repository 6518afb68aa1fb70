/*
 * A feed entry that adds the email and phone strings from the response and uses the notification
 * preferences layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class NotificationPreferencesFeedItem extends FeedItem {
    /**
     * A public constant for the confirm action URI; it is fixed in code and not read from JSON.
     */
    public static final String NOTIFICATION_PREFERENCES_CONFIRM_ACTION_URI = "epichttp://notificationPreferences/confirmAction";

    @SerializedName("Email")
    private String _email;
    @SerializedName("Phone")
    private String _phone;

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_notification_preferences;
    }

    public String getPhone() {
        return _phone;
    }

    public String getEmail() {
        return _email;
    }
}
