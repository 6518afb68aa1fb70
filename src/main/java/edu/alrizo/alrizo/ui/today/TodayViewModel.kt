/*
 * Backs the Today feed screen: a Pager builds a paged stream of feed cells from a TodayDataSource,
 * which is handed this model's appendItems, buildTodayItems and errorCellFor as callbacks.
 * Packages become header, alert and card cells. Appended cells are also kept in itemsLiveData so
 * that getSpanSize can size grid cells by position. onClicked routes taps to retry or refresh
 * events, the favorites or sign-in screens, custom tabs or content activities, and the track
 * methods send analytics through TealiumHelper.
 */
package edu.alrizo.alrizo.ui.today

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.cachedIn
import com.alrizo.patient.R
import edu.alrizo.library.utility.DateTime
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.activity.today.FavoritesActivity
import edu.alrizo.alrizo.activity.today.RequestAuthenticationActivity
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Package
import edu.alrizo.alrizo.data.model.PackageItem
import edu.alrizo.alrizo.data.model.PackageItem.Type
import edu.alrizo.alrizo.data.model.Patient
import edu.alrizo.alrizo.extension.formatted
import edu.alrizo.alrizo.extension.launchActivityIntent
import edu.alrizo.alrizo.extension.launchCustomTabIntent
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellTodayAlert
import edu.alrizo.alrizo.ui.model.cell.CellTodayHeader
import edu.alrizo.alrizo.ui.model.cell.CellTodayItem
import edu.alrizo.alrizo.ui.model.cell.toOldPackageItem
import edu.alrizo.alrizo.utility.HtmlUtils
import edu.alrizo.alrizo.utility.SingleLiveEvent
import edu.alrizo.alrizo.utility.TealiumHelper
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow

class TodayViewModel(application: Application, identity: Identity?, patient: Patient?)
    : BaseViewModel(application, identity, patient) {

    /**
     * Refresh and retry requests go out as one-off events, each wrapped in a new SingleLiveEvent,
     * through the read-only views returned by getRefreshData and getRetryData.
     */
    private val refreshLiveData = MutableLiveData<SingleLiveEvent<Boolean>>()
    private val retryLiveData = MutableLiveData<SingleLiveEvent<Boolean>>()
    /**
     * Holds every cell appended since the current paging source was created, in order. getSpanSize
     * reads it by adapter position, and the paging source factory empties it.
     */
    private val itemsLiveData = MutableLiveData<List<Any>>()
    internal val pagingDataViewStates : Flow<PagingData<Any>>
    /**
     * Counts appendItems calls for the current paging source. trackScrollDepth reports depth from
     * it, and the source factory resets it to 0.
     */
    var scrollCount = 0

    companion object {
        const val DAYS_PER_WEEK = 7

        private val errorCell =
            CellErrorOrEmpty(
                VarArgResourceString(R.string.today_error_cell_title),
                VarArgResourceString(R.string.today_error_cell_message),
                R.drawable.layer_list_error_icon_phone_alert,
                VarArgResourceString(R.string.retry),
                CellErrorOrEmpty.Action.RETRY)

        /**
         * Starts a source keyed by Date at the moment it is created, with the model's methods
         * bound as callbacks, so each source writes into that model's state.
         */
        fun createPagingSource(identity: Identity?, model: TodayViewModel) : PagingSource<Date, Any> {
            return TodayDataSource(identity, model::appendItems, model::buildTodayItems, model::errorCellFor, DAYS_PER_WEEK, Calendar.getInstance().time)
        }
    }

    init {
        // Pager calls pagingSourceFactory for each new source, such as after invalidation.
        // cachedIn keeps loaded pages in viewModelScope, so collectors after a configuration
        // change get the same data until the ViewModel is cleared.
        pagingDataViewStates = Pager(
            config = PagingConfig(
                pageSize = 10,
                prefetchDistance = 5,
                enablePlaceholders = true,
            ),
            pagingSourceFactory = {
                // A new source loads again from the first page, so the old source's cells and
                // appends are dropped.
                itemsLiveData.value = emptyList()
                scrollCount = 0
                createPagingSource(identity, this)
            }
        ).flow.cachedIn(viewModelScope)
    }

    fun getRefreshData(): LiveData<SingleLiveEvent<Boolean>> {
        return refreshLiveData
    }

    fun getRetryData(): LiveData<SingleLiveEvent<Boolean>> {
        return retryLiveData
    }

    /**
     * Each call counts as one page for scroll-depth tracking, then publishes a new list of the old
     * cells followed by newItems. A null current value or null newItems adds nothing. Because
     * setValue is used, this must run on the main thread.
     */
    private fun appendItems(newItems: List<Any>?) {
        trackScrollDepth()

        val masterList: MutableList<Any> = ArrayList()
        itemsLiveData.value?.let { items: List<Any> -> masterList.addAll(items) }

        newItems?.let { items: List<Any> -> masterList.addAll(items) }

        itemsLiveData.value = masterList.toList()
    }

    private fun postRetry() {
        // postValue may be called from any thread, and the event reaches observers on the main
        // thread.
        retryLiveData.postValue(SingleLiveEvent(true))
    }

    /**
     * A null list or entries that are not Package yield no cells. Each package yields its header
     * cell, then one cell per item in item order.
     */
    private fun buildTodayItems(packages: List<Any>?): List<Any> {
        val newPackages: MutableList<Any> = ArrayList()
        packages?.filterIsInstance<Package>()?.forEach { pkg ->
            newPackages.add(packageHeader(pkg.date))

            // Alerts are not counted in the card index of the package
            var packageIndex = 0
            // A card's index is its position minus the alerts before it. For [ALERT, ARTICLE, TIP]
            // the article gets 1 - 1 = 0 and the tip 2 - 1 = 1, so card indexes run from 0 without
            // gaps.
            pkg.packageItems.forEachIndexed { index, item ->
                item.let {
                    when (item.type) {
                        Type.ALERT -> {
                            packageIndex++
                            newPackages.add(alertItem(item))
                        }
                        else -> {
                            newPackages.add(packageItemCard(item, index - packageIndex, pkg.id))
                        }
                    }
                }
            }
        }

        return newPackages
    }

    /**
     * Every exception type, and a null exception, gets the same shared errorCell, whose action is
     * RETRY.
     */
    fun errorCellFor(ex: TodayDataSource.TodayException?): CellErrorOrEmpty {
        when (ex?.type) {
            TodayDataSource.TodayException.Type.SERVICE -> {
                return errorCell
            }

            else -> {
                return errorCell
            }
        }
    }

    /**
     * A null name or description becomes empty text. item.url is kept so onClicked can open it.
     */
    fun alertItem(item: PackageItem): CellTodayAlert {
        return CellTodayAlert(
            VarArgResourceString(R.string.replace, item.name ?: ""),
            VarArgResourceString(R.string.replace, item.description ?: ""),
            R.drawable.alrizo_universal_icon_alert_exclamation,
            item.url)
    }

    /**
     * Counts whole days from DateTime.today back to the date (truncated by toDays), then divides
     * by 7 with integer division. 3 days gives week 0, 10 days gives week 1 (last week) and 15
     * days gives week 2 (older). A date 3 days ahead gives -3 / 7 = 0 and lands in week 0, while
     * 10 days ahead gives -1 and is shown as older.
     */
    fun packageHeader(dateItem: Date): CellTodayHeader {
        val today = DateTime.today
        val diffInMillisec: Long = today.time - dateItem.time
        val diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMillisec).toInt()

        when (diffInDays / DAYS_PER_WEEK) {
            0 -> {
                // Within the current week the title is either the today string or the English
                // weekday name, and only today's header is flagged by the third argument.
                val title = if (DateTime.isToday(dateItem)) {
                    VarArgResourceString(R.string.today)
                } else {
                    VarArgResourceString(R.string.replace, DateTime.convertDateToString(dateItem, SimpleDateFormat("EEEE", Locale.ENGLISH)))
                }
                
                val description = VarArgResourceString(R.string.replace, DateTime.convertDateToString(dateItem, SimpleDateFormat("MMMM d", Locale.ENGLISH)))
                return CellTodayHeader(title, description, DateTime.isToday(dateItem))
            }
            1 -> {
                return CellTodayHeader(VarArgResourceString(R.string.replace, DateTime.convertDateToString(dateItem, SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH))), VarArgResourceString(R.string.last_week))
            }
            else -> {
                return CellTodayHeader(VarArgResourceString(R.string.replace, DateTime.convertDateToString(dateItem, SimpleDateFormat("MMMM d", Locale.ENGLISH))), VarArgResourceString(R.string.older))
            }
        }
    }

    /**
     * For QUOTE, QUOTE_HTML and TIP, shouldUseNonDefaultDisplay decides which text is fixed. The
     * non-default template uses a fixed card title with the item's category. The default template
     * uses the HTML-decoded name with a fixed category. Other types always use the name and
     * categoryForDisplay, and unlisted types map to UNKNOWN.
     */
    fun packageItemCard(item: PackageItem, packageIndex: Int, packageId : String = ""): CellTodayItem {
        val type: CellTodayItem.Type = when (item.type) {
            Type.ARTICLE -> CellTodayItem.Type.ARTICLE
            Type.NEWS -> CellTodayItem.Type.NEWS
            Type.NEWS_VIDEO -> CellTodayItem.Type.NEWS_VIDEO
            Type.QUOTE -> CellTodayItem.Type.QUOTE
            Type.QUOTE_HTML -> CellTodayItem.Type.QUOTE_HTML
            Type.RECIPE -> CellTodayItem.Type.RECIPE
            Type.RECIPE_VIDEO -> CellTodayItem.Type.RECIPE_VIDEO
            Type.TIP -> CellTodayItem.Type.TIP
            Type.VIDEO -> CellTodayItem.Type.VIDEO
            else -> CellTodayItem.Type.UNKNOWN
        }

        val cardTitle = when (item.type) {
            Type.QUOTE, Type.QUOTE_HTML ->
                if (item.shouldUseNonDefaultDisplay) {
                    VarArgResourceString(R.string.card_view_today_quote_title)
                } else {
                    VarArgResourceString(R.string.replace, HtmlUtils.fromHtml(item.name ?: ""))
                }

            Type.TIP ->
                if (item.shouldUseNonDefaultDisplay) {
                    VarArgResourceString(R.string.card_view_today_tip_title)
                } else {
                    VarArgResourceString(R.string.replace, HtmlUtils.fromHtml(item.name ?: ""))
                }
            else -> VarArgResourceString(R.string.replace, HtmlUtils.fromHtml(item.name ?: ""))
        }

        val categoryTitle = if (item.shouldUseNonDefaultDisplay) {
            VarArgResourceString(R.string.replace, item.categoryForDisplay)
        } else {
            when (item.type) {
                Type.QUOTE, Type.QUOTE_HTML ->
                    VarArgResourceString(R.string.card_view_today_quote_category_for_default_template)
                Type.TIP -> VarArgResourceString(R.string.card_view_today_tip_category_for_default_template)
                else -> VarArgResourceString(R.string.replace, item.categoryForDisplay)
            }
        }

        val imageUrl = if (item.shouldUseNonDefaultDisplay) {
            item.nonDefaultImageUrl
        } else {
            item.defaultListImageUrl
        }

        // Only LIGHT gives white text; any other value gives black.
        val titleColor = if (item.desiredTextColor == PackageItem.TextColor.LIGHT) {
            R.color.white
        } else {
            R.color.black
        }

        return CellTodayItem(
            type,
            packageIndex,
            item.id,
            item.category?.id,
            item.shouldUseNonDefaultDisplay,
            cardTitle,
            categoryTitle,
            imageUrl,
            titleColor,
            packageId
        )
    }

    fun trackAlertClick(cellAlert: CellTodayAlert, trackingString: String) {
        // The Today screen name goes in as the first argument and the alert's url, passed by
        // onClicked, as the second.
        var merged = getTrackingString(R.string.screen_name_today)
        trackOutboundLink(merged, trackingString)
    }

    fun trackItemClick(cellItem: CellTodayItem) {
        val tracking = getTrackingData(getTrackingString(R.string.screen_name_today), mapOf(
            "event" to getTrackingString(R.string.event_today_content_view),
            "content_date_published" to cellItem.formattedDate,
            "content_category" to (cellItem.category.formatted(getApplication()) ?: "").lowercase(Locale.US)
        ))

        TealiumHelper.trackEvent(tracking)
    }

    /**
     * The first append after a source is created is not reported. The second reports depth 1, the
     * third reports 2, and so on.
     */
    fun trackScrollDepth() {
        scrollCount += 1

        if (scrollCount > 1) {
            TealiumHelper.trackEvent(getTrackingData(getTrackingString(R.string.screen_name_today), mapOf(
                "event" to getTrackingString(R.string.event_today_feed),
                "event_type" to getTrackingString(R.string.event_type_scroll_depth),
                "event_detail" to (scrollCount - 1).toString(),
            )))
        }
    }

    fun getPagingDataViewStates() : Flow<PagingData<Any>> {
        return pagingDataViewStates
    }

    /**
     * Headers, alerts, error cells, other cell types and positions missing from itemsLiveData take
     * the full defaultSpanSize. Only CellTodayItem spans depend on configuration and the card's
     * packageIndex.
     */
    internal fun getSpanSize(position: Int, defaultSpanSize: Int, configuration: Int): Int {
        val item = itemsLiveData.value?.getOrNull(position)

        if (item is CellErrorOrEmpty || item is CellTodayHeader || item is CellTodayAlert) {
            return defaultSpanSize
        } else if (item is CellTodayItem) {
            when (configuration) {
                1 -> {
                    return defaultSpanSize
                }
                2 -> {
                    // ((i % 2) + i) % 4 is 0 for i = 0, 3, 4, 7 and so on, so widths run 6, 4, 4,
                    // 6 and repeat, and each pair of cards starting at an even index adds up to
                    // 10.
                    return if (item.packageIndex.run { ((this % 2) + this) % 4 } == 0) {
                        6
                    } else {
                        4
                    }
                }
                3 -> {
                    // Remainders 0 to 4 give 5, 5, 3, 4, 3: two cards of 5, then three cards that
                    // total 10.
                    return when (item.packageIndex % 5) {
                        0, 1 -> {
                            5
                        }
                        3 -> {
                            4
                        }
                        else -> 3
                    }
                }
                else -> throw Exception("Invalid Today Card Configuration: $configuration")
            }
        } else {
            return defaultSpanSize
        }
    }

    internal fun launchFavorites() {
        launchActivityIntent(FavoritesActivity::class.java)
    }

    fun launchRequestAuthentication() {
        launchActivityIntent(RequestAuthenticationActivity::class.java, requestCode = RequestCode.REQUEST_AUTHORIZATION, skipCurrentUser = false)
    }

    /**
     * Action constants are matched by identity before the cell types. A RETRY action posts a retry
     * event, while tapping an error cell whose action is RETRY posts a refresh event instead.
     */
    internal fun onClicked(item: Any) {
        when {
            item === CellErrorOrEmpty.Action.RETRY -> {
                postRetry()
            }
            item === CellTodayHeader.Action.FAVORITES -> {
                // Without a current identity the user is sent to authentication, with
                // REQUEST_AUTHORIZATION as the request code for the result.
                if (currentIdentity.value != null) {
                    launchFavorites()
                } else {
                    launchRequestAuthentication()
                }
            }
            item is CellErrorOrEmpty -> {
                when(item.actionType) {
                    CellErrorOrEmpty.Action.RETRY -> {
                        refreshData()
                    }
                    else -> {
                    }
                }
            }
            item is CellTodayAlert -> {
                // Alerts without a url are ignored entirely, including tracking.
                item.url?.let { url ->
                    trackAlertClick(item, url)
                    launchCustomTabIntent(url)
                }
            }
            item is CellTodayItem -> {
                // The click is tracked even when the card has no content activity and nothing is
                // launched.
                trackItemClick(item)
                var clazz = item.contentActivityClass?.java

                clazz?.let {
                    val bundle = Bundle()
                    // The target activity gets the card converted back to a package item under the
                    // PACKAGE_ITEM key.
                    bundle.putParcelable("PACKAGE_ITEM", item.toOldPackageItem())
                    launchActivityIntent(clazz, null, bundle)
                }
            }
        }
    }

    internal fun refreshData() {
        refreshLiveData.postValue(SingleLiveEvent(true))
    }
}
