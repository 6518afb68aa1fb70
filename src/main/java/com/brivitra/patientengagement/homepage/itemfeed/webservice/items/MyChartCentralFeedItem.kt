/*
 * Feed item with nullable header and summary text mapped from JSON keys by Gson, drawn with its
 * own fixed layout resource.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items

import com.brivitra.patientengagement.homepage.R
import com.google.gson.annotations.SerializedName

/**
 * Represents model data for a MyChart Central feed item.
 */
data class MyChartCentralFeedItem(
        @SerializedName("HeaderText")
        val headerText: String? = null,
        @SerializedName("SummaryText")
        val summaryText: String? = null) : FeedItem() {

    /**
     * Returns the fixed layout resource tied to this item type.
     */
    override fun getViewHolderLayoutId(): Int {
        return R.layout.wp_hmp_feed_mychart_central
    }
}
