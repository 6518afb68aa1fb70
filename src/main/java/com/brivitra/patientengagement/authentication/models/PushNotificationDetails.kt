/*
 * Holds push notification details read from JSON through the Gson field names, and reports whether
 * any of them has content.
 */
package com.brivitra.patientengagement.authentication.models

import com.google.gson.annotations.SerializedName

data class PushNotificationDetails(@SerializedName("PushNotificationID")
                                   var pushNotificationId: String? = null,
                                   @SerializedName("FocusWPR")
                                   var focusWpr: String? = null,
                                   @SerializedName("DeepLinkURL")
                                   var deepLinkUrl: String? = null) {

    /**
     * This is true when at least one of the three fields is non-null and non-empty, and false when
     * all of them are null or empty.
     */
    fun notEmpty(): Boolean =
        !pushNotificationId.isNullOrEmpty() || !focusWpr
                .isNullOrEmpty()
                || !deepLinkUrl.isNullOrEmpty()
}
