/*
 * Binds one linked account into a page of a feed pager. bind casts the page item to a
 * LinkedAccountItem, refreshes its go-to label for the person, picks which logo to load, fills in
 * the name and alert dot, and finally hands the account, person and launch handler to the shared
 * action buttons control.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.linkedaccounts

import android.view.View
import android.widget.ImageView
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.MenuLaunchHandler
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.ViewPagerFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountItem

/**
 * One page of the linked accounts group: the organization's logo and name, a dot when it has
 * alerts, and the action that goes to the account, signs up or logs in.
 */
class LinkedAccountViewHolder(itemView: View, private val handler: MenuLaunchHandler?) : ViewPagerFeedCell.PageViewHolder(itemView) {

    /**
     * Looked up once when the holder is built; the fields are non-null, so a layout missing any of
     * these ids fails at construction.
     */
    private val imageView: ImageLoaderImageView = itemView.findViewById(R.id.wp_hmp_linked_account_item_image)
    private val nameView: MyChartTextView = itemView.findViewById(R.id.wp_hmp_linked_account_item_name)
    private val alertView: ImageView = itemView.findViewById(R.id.wp_hmp_linked_account_item_alert)
    private val buttonsControl: FeedActionButtonsControl = itemView.findViewById(R.id.wp_feed_buttons_control)

    /**
     * A holder may be rebound to different accounts, so every view's visibility is set on both
     * branches rather than only when shown.
     */
    fun bind(item: ViewPagerFeedCell.PageItem, person: IPEPerson?) {
        // Any other PageItem type makes this cast throw.
        val account = item as LinkedAccountItem
        // Runs before the buttons control is bound below, which receives this same account.
        account.updateGoToLabel(itemView.context, person)

        // An organization's own image is preferred over the login logo of a phonebook entry.
        val url = if (StringUtils.isNullOrWhiteSpace(account.imageUrl)) account.loginLogoUrl else account.imageUrl
        // With imageUrl blank and loginLogoUrl null, url is null and the image is hidden.
        if (StringUtils.isNullOrWhiteSpace(url)) {
            imageView.visibility = View.GONE
        } else {
            imageView.visibility = View.VISIBLE
            // A data source carrying only the URL; the remaining arguments are passed as null.
            imageView.setImage(object : ICacheableImageDataSource {
                override val imageURL: String? = url
            }, null, null, null, null)
        }

        nameView.text = account.getDisplayName()
        alertView.visibility = if (account.hasAlerts) View.VISIBLE else View.GONE
        // The account is passed twice, with no second item, the person, the launch handler and
        // true.
        buttonsControl.bind(account, null, person, handler, account, true)
    }
}
