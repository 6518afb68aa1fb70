/*
 * Presents the linked accounts feed item as a paged cell with a fixed switch-accounts icon and
 * title. It inflates one linked-account layout per page, and a LinkedAccountViewHolder created
 * with this cell binds each page. URI launches from the pages are filtered here: only logout,
 * sign-up, home and manage-linked feature links have any effect. The first two start
 * authentication workflows directly, and the last two go to the container's host. Feed actions are
 * passed to the base class first and then, when the organization allows it, logged as a
 * feature-use metric.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.linkedaccounts

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.AuditUtil.FeatureTrackingMetric
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.homepage.MenuLaunchHandler
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.itemfeed.viewholders.viewpager.ViewPagerFeedCell
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountItem
import com.brivitra.patientengagement.homepage.itemfeed.webservice.linkedaccounts.LinkedAccountsFeedItem
import com.brivitra.patientengagement.homepage.menu.IMenuItem
import java.lang.ref.WeakReference
import java.net.URI

class LinkedAccountGroupFeedCell : ViewPagerFeedCell, MenuLaunchHandler {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Holds a weak reference to the most recently bound LinkedAccountItem, so this cell does not
     * keep that item alive. Pages of other types leave it unchanged.
     */
    private var itemRef: WeakReference<PageItem>? = null

    override fun getPageCount(item: AbstractFeedItem?): Int {
        return (item as LinkedAccountsFeedItem).items.count()
    }

    /**
     * The list is cast as a whole, so element types are not checked here. A non-PageItem element
     * fails only when it is used.
     */
    override fun getPages(item: AbstractFeedItem?): List<PageItem> {
        @Suppress("UNCHECKED_CAST")
        return (item as LinkedAccountsFeedItem).items as List<PageItem>
    }

    /**
     * The icon and title come from resources and ignore the item.
     */
    override fun getTitleImageSource(item: AbstractFeedItem?): IImageDataSource? {
        return LocalImageDataSource(context, R.drawable.wp_switch_org_icon)
    }

    override fun getTitle(item: AbstractFeedItem?): String {
        return context.resources.getString(R.string.wp_switch_accounts_title)
    }

    override fun getItemLayoutId(): Int {
        return R.layout.wp_hmp_linked_account_item
    }

    override fun createViewHolder(itemView: View): PageViewHolder {
        return LinkedAccountViewHolder(itemView, this)
    }

    override fun bindPage(viewHolder: PageViewHolder, item: PageItem) {
        (item as? LinkedAccountItem)?.let { itemRef = WeakReference(it) }
        (viewHolder as LinkedAccountViewHolder).bind(item, this.containerViewHolder?.person)
    }

    override fun launchMenuItem(context: Context?, person: IPEPerson?, menuItem: IMenuItem?) {
        // Menu launches are silently dropped when no container or host is attached.
        this.containerViewHolder?.host?.launchMenuItem(context, person, menuItem)
    }

    override fun launchUri(context: Context?, person: IPEPerson?, uri: String?, bedrockSource: String?) {
        val parsedUri = Uri.parse(uri)
        val formattedUri = URI(parsedUri.scheme, parsedUri.host, parsedUri.path, null, null).toString()

        // The checks run in order and the first match wins. A link that matches none of the four
        // features is ignored. The sign-up branch also does nothing when bedrockSource is null.
        if (StringUtils.schemeInsensitiveCompare(formattedUri, DeepLinkFeatureIdentifier.LOGOUT.getFeatureString(), true)) {
            authenticationApi?.launchLoginWorkflow(getContext(), bedrockSource)
        } else if (StringUtils.schemeInsensitiveCompare(formattedUri, DeepLinkFeatureIdentifier.GOTO_SIGNUP.getFeatureString(), true)) {
            bedrockSource?.let { authenticationApi?.launchSignUpWorkflow(getContext(), it) }
        } else if (StringUtils.schemeInsensitiveCompare(formattedUri, DeepLinkFeatureIdentifier.MYCHART_HOME.getFeatureString(), true)
                || StringUtils.schemeInsensitiveCompare(formattedUri, DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED.getFeatureString(), true)) {
            // The host receives the original uri rather than the reduced one, so its query
            // survives.
            this.containerViewHolder?.host?.launchUri(context, person, uri, bedrockSource)
        }
    }

    override fun onFeedAction(actionSource: FeedActionButtonsControl.ActionSource?, actionEntry: Action?) {
        super.onFeedAction(actionSource, actionEntry)

        // Only log when there is an action and the organization allows feature usage logging
        guard(actionEntry != null, ContextProvider.get().getContext(ContextProvider.get().context?.organization, ContextProvider.get().context?.users?.get(0))?.organization?.isFeatureAvailable(SupportedFeature.FEATURE_USAGE_LOGGING) ?: false)?.let { return }

        // The metric is chosen from the action's own uri, not from a reduced one. A manage-linked
        // link, or any other link, maps to UNKNOWN, and nothing is logged.
        val featureTrackingMetric = when {
            StringUtils.schemeInsensitiveCompare(actionEntry?.uri, DeepLinkFeatureIdentifier.LOGOUT.getFeatureString(), true) -> FeatureTrackingMetric.MOBILE_GO_TO_LOGIN_PAGE
            StringUtils.schemeInsensitiveCompare(actionEntry?.uri, DeepLinkFeatureIdentifier.GOTO_SIGNUP.getFeatureString(), true) -> FeatureTrackingMetric.MOBILE_GO_TO_SIGNUP
            StringUtils.schemeInsensitiveCompare(actionEntry?.uri, DeepLinkFeatureIdentifier.MYCHART_HOME.getFeatureString(), true) -> FeatureTrackingMetric.MOBILE_JUMP_TO_ACCOUNT
            else -> FeatureTrackingMetric.UNKNOWN
        }

        if (featureTrackingMetric != FeatureTrackingMetric.UNKNOWN) {
            AuditUtil.logFeatureUse(featureTrackingMetric)
        }
    }
}
