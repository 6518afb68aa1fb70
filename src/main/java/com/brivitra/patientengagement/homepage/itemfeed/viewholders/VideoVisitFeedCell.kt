/*
 * Shows a video visit feed item. The visit type goes in semibold into the base cell's displayText,
 * visit details rendering is handed to a FeedVisitDetailsControl, and the watermark is shown or
 * hidden. Both views are nullable and assigned in findViews. bind dereferences them with !!, so
 * findViews must have found both before the first bind.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedVisitDetailsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.VideoVisitFeedItem

class VideoVisitFeedCell : FeedCell {
    /**
     * Stays null until findViews assigns it from the layout.
     */
    private var visitDetails: FeedVisitDetailsControl? = null
    private var watermark: ImageView? = null

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)

    /**
     * Only a VideoVisitFeedItem gets more than the base binding. Other item types return early and
     * leave the details and watermark unchanged.
     */
    override fun bind(item: AbstractFeedItem) {
        super.bind(item)

        when (item) {
            is VideoVisitFeedItem -> {
                displayText.setSemiBoldText(item.visitTypeDisplayText)

                visitDetails!!.bind(item.visitDetails)

                // Both branches set the watermark's visibility, so the result depends only on the
                // current item.
                if (!item.shouldShowWatermark()) {
                    watermark!!.visibility = GONE
                } else {
                    watermark!!.visibility = VISIBLE
                }
            }   else -> return
        }
    }

    override fun findViews() {
        super.findViews()

        visitDetails = findViewById(R.id.wp_hmp_visit_display)
        watermark = findViewById(R.id.wp_watermark)
    }
}
