package edu.alrizo.alrizo.ui.home.newsfeed

import android.content.Context
import android.content.Intent
import com.alrizo.patient.R
import edu.alrizo.alrizo.activity.today.TodayDefaultActivity
import edu.alrizo.alrizo.activity.today.TodayVideoActivity
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.data.model.graphql.NewsFeed
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.fragment.content.ContentType
import edu.alrizo.alrizo.model.daily.Category
import edu.alrizo.alrizo.model.daily.PackageItem
import edu.alrizo.alrizo.ui.home.HelperParams
import edu.alrizo.alrizo.ui.home.HomeScreenHelper
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import javax.inject.Inject

/**
 * Opens the news feed's articles in the Today content screens (text or video, as the React Native
 * news feed does) and its links as app paths or outside addresses.
 */
class NewsFeedHelper @Inject constructor(
    private val context: Context,
    params: HelperParams,
) : HomeScreenHelper(params) {

    /** The feed's articles from the gateway; null while it is pending, failed or empty. */
    internal fun getItem(newsFeed: ResponseData<List<NewsFeed>>?): NewsFeedSectionItem? =
        (newsFeed as? ResponseData.Success)?.value?.takeIf { it.isNotEmpty() }?.let { feed ->
            NewsFeedSectionItem(null, feed.map { NewsFeedItem(it.id, it.category?.id, it.type, it.name, it.description, it.images?.firstOrNull()?.value) })
        }

    /**
     * An article of a type the Today screens don't show, or with a type no ContentType names, is
     * not opened. The article screens read the signed-in user and patient themselves.
     */
    internal fun onClick(item: NewsFeedItem, identity: Identity?, patient: Patient?) {
        val contentType = ContentType.values().firstOrNull { it.name == item.type } ?: return
        val intent = when (contentType) {
            ContentType.ARTICLE, ContentType.RECIPE, ContentType.NEWS, ContentType.FEATURED ->
                Intent(context, TodayDefaultActivity::class.java)
            ContentType.VIDEO, ContentType.RECIPEVIDEO, ContentType.NEWSVIDEO ->
                Intent(context, TodayVideoActivity::class.java)
            else -> return
        }
        val packageItem = PackageItem()
        packageItem.category = Category().also { it.id = item.categoryId }
        packageItem.name = item.name
        packageItem.id = item.id
        packageItem.type = item.type
        intent.putExtra("PACKAGE_ITEM", packageItem)

        params.sendAnalytics(
            getTrackingString(R.string.home_screen_header_view_event_type),
            getTrackingString(R.string.home_screen_name),
            item.name ?: "",
            null
        )
        params.launchAppIntent(intent)
    }

    /**
     * A link without a path does nothing.
     */
    internal fun onClick(option: NewsFeedMetaDataItemOption, tag: ViewHolderActionTag? = null) {
        val path = option.path ?: return
        if (option.isExternal) {
            params.launchExternalUri(path, true, Intent.ACTION_VIEW)
        } else {
            params.launchPath(path)
        }
    }
}
