/*
 * Shows a MyChart Central feed item by copying its header and summary text into two text views.
 * findViews looks up those views by id, and bind fills them. Both fields are lateinit and set only
 * in findViews, so findViews must run before bind.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders

import android.content.Context
import android.util.AttributeSet
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MyChartCentralFeedItem

/**
 * View holder for MyChart Central content cards on the homepage.
 */
internal class MyChartCentralFeedCell : FeedCell {
    /**
     * Reading either view in bind before findViews has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _headerText: MyChartTextView
    private lateinit var _summaryText: MyChartTextView

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)

    override fun bind(item: AbstractFeedItem) {
        super.bind(item)

        // The base binding runs for every item. Only a MyChartCentralFeedItem also sets the two
        // texts. Any other type returns early, so the texts from the previous bind stay as they
        // were.
        when (item) {
            is MyChartCentralFeedItem -> {
                _headerText.text = item.headerText
                _summaryText.text = item.summaryText
            }   else -> return
        }
    }

    override fun findViews() {
        super.findViews()

        _headerText = findViewById(R.id.wp_feed_mychart_central_header_text)
        _summaryText = findViewById(R.id.wp_feed_mychart_central_summary_text)
    }
}
