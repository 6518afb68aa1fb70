/*
 * Feed item for a result group with nullable title, details and new-comment text mapped from JSON
 * keys by Gson, drawn with a fixed layout resource.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items

import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.R
import com.google.gson.annotations.SerializedName

data class ResultGroupFeedItem(
        @SerializedName("TitleDisplayText")
        val titleDisplayText: String? = null,
        @SerializedName("ResultGroupDetailsText")
        val resultGroupDetailsText: String? = null,
        @SerializedName("NewCommentText")
        val newCommentText: String? = null
) : FeedItem() {

    override fun getViewHolderLayoutId(): Int {
        return R.layout.wp_hmp_feed_result_group
    }

    /**
     * @return Whether the new comment text should be displayed.
     */
    fun shouldShowNewCommentText(): Boolean {
        // Negates StringUtils.isNullOrWhiteSpace, so a null comment gives false and the comment is
        // shown only when that check finds real text.
        return !StringUtils.isNullOrWhiteSpace(newCommentText)
    }
}
