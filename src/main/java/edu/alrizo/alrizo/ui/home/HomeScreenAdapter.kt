/*
 * Drives the home screen's scrolling list: a RecyclerView adapter whose rows are unrelated section
 * item classes, diffed in the background by an AsyncListDiffer and each drawn by its own view
 * holder. getItemViewType maps an item's class to a ViewHolderType ordinal. onCreateViewHolder
 * turns that ordinal into a holder, inflating an XML layout for the data-state row and building a
 * new ComposeView for every other section. onBindViewHolder then dispatches on the holder's class
 * and casts the item to the type that holder expects, so the three mappings must stay in step when
 * a section is added or removed. Taps in every row go back through the one onClickWithTag
 * callback, together with an action tag.
 */
package edu.alrizo.alrizo.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.AsyncListDiffer
import com.alrizo.patient.R
import edu.alrizo.alrizo.model.EmptyListItem
import edu.alrizo.alrizo.ui.BaseAsyncListAdapter
import edu.alrizo.alrizo.ui.BaseViewHolder
import edu.alrizo.alrizo.ui.DataStateModel
import edu.alrizo.alrizo.ui.home.announcement.AnnouncementSectionItem
import edu.alrizo.alrizo.ui.home.announcement.AnnouncementSectionItemComposableViewHolder
import edu.alrizo.alrizo.ui.home.appointments.HomeAppointmentsItemComposableViewHolder
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsItem
import edu.alrizo.alrizo.ui.home.connect.AlriZoConnectItem
import edu.alrizo.alrizo.ui.home.connect.AlriZoConnectItemComposableViewHolder
import edu.alrizo.alrizo.ui.home.getcare.GetCareComposableViewHolder
import edu.alrizo.alrizo.ui.home.getcare.GetCareSectionItem
import edu.alrizo.alrizo.ui.home.header.HeaderItem
import edu.alrizo.alrizo.ui.home.header.HeaderItemComposableViewHolder
import edu.alrizo.alrizo.ui.home.inlinealert.InlineAlertItemComposableViewHolder
import edu.alrizo.alrizo.ui.home.inlinealert.InlineAlertSectionItem
import edu.alrizo.alrizo.ui.home.khealth.KHealthItem
import edu.alrizo.alrizo.ui.home.khealth.KHealthItemComposableViewHolder
import edu.alrizo.alrizo.ui.home.newsfeed.NewsFeedItemComposableViewHolder
import edu.alrizo.alrizo.ui.home.newsfeed.NewsFeedSectionItem
import edu.alrizo.alrizo.ui.home.shortcut.ShortcutItemComposableViewHolder
import edu.alrizo.alrizo.ui.home.shortcut.ShortcutsSectionItem
import edu.alrizo.alrizo.ui.home.store.AlriZoStoreItem
import edu.alrizo.alrizo.ui.home.store.AlriZoStoreItemComposableViewHolder
import edu.alrizo.alrizo.ui.home.viewholder.EmptyListItemViewHolder
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderActionTag
import edu.alrizo.alrizo.ui.home.viewholder.ViewHolderType

/**
 * The element type is Any? so that section classes with no common supertype can share one list.
 * The same onClickWithTag is given to the base class and to every holder created and bound here,
 * so a single callback receives the clicks from all sections.
 */
class HomeScreenAdapter(
    var context: Context,
    val onClickWithTag: (item: Any?, tag: ViewHolderActionTag?) -> Unit,
) : BaseAsyncListAdapter<Any?>(context, null, onClickWithTag) {

    // Each call hands out a provider that builds a differ bound to this adapter.
    override fun getAsyncListDifferProvider(): () -> AsyncListDiffer<Any?> =
        { AsyncListDiffer(this, HomeScreenDiffItemCallback()) }

    /**
     * The holder was created from the view type that getItemViewType gave the item at this
     * position, so its class tells which cast is valid. For example, a HeaderItem maps to HEADER,
     * which creates a HeaderItemComposableViewHolder, which casts the item back to HeaderItem. If
     * the mappings drift apart, the cast throws ClassCastException. An unlisted holder class
     * throws IllegalArgumentException with no message.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        // The item is read again on each bind rather than kept in the holder, so a recycled holder
        // always shows the row now at this position.
        val item: Any? = getItem(position)

        when (holder) {
            is EmptyListItemViewHolder -> holder.bind(item as DataStateModel)
            is AnnouncementSectionItemComposableViewHolder -> holder.bind(item as AnnouncementSectionItem, onClickWithTag)
            is HeaderItemComposableViewHolder -> holder.bind(item as HeaderItem, onClickWithTag)
            is InlineAlertItemComposableViewHolder -> holder.bind(item as InlineAlertSectionItem, onClickWithTag)
            is GetCareComposableViewHolder -> holder.bind(item as GetCareSectionItem, onClickWithTag)
            is HomeAppointmentsItemComposableViewHolder -> holder.bind(item as HomeAppointmentsItem, onClickWithTag)
            is KHealthItemComposableViewHolder -> holder.bind(item as KHealthItem, onClickWithTag)
            is NewsFeedItemComposableViewHolder -> holder.bind(item as NewsFeedSectionItem, onClickWithTag)
            is AlriZoConnectItemComposableViewHolder -> holder.bind(item as AlriZoConnectItem, onClickWithTag)
            is AlriZoStoreItemComposableViewHolder -> holder.bind(item as AlriZoStoreItem, onClickWithTag)
            is ShortcutItemComposableViewHolder -> holder.bind(item as ShortcutsSectionItem, onClickWithTag)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * viewType is always a ViewHolderType ordinal produced by getItemViewType, so each branch
     * below must match one value that method can return. An ordinal with no branch throws here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        when (viewType) {
            ViewHolderType.EMPTY.ordinal -> {
                // Passing parent with attachToRoot set to false lets the layout take its params
                // from the parent, while RecyclerView stays the one that attaches the view.
                val view = LayoutInflater.from(context).inflate(R.layout.fragment_general_data_state_layout, parent, false)
                return EmptyListItemViewHolder(context, view, onClickWithTag)
            }
            ViewHolderType.ANNOUNCEMENT_SECTION.ordinal -> {
                // Each Compose section gets a new ComposeView built from the adapter's context,
                // not from the parent's. Its content comes from the holder's bind call.
                val view = ComposeView(context = context)
                return AnnouncementSectionItemComposableViewHolder(view, false, onClickWithTag)
            }
            ViewHolderType.HEADER.ordinal -> {
                val view = ComposeView(context = context)
                return HeaderItemComposableViewHolder(
                    view,
                    false,
                    onClickWithTag,
                )
            }
            ViewHolderType.INLINE_ALERTS_SECTION.ordinal -> {
                val view = ComposeView(context = context)
                return InlineAlertItemComposableViewHolder(view, false, onClickWithTag)
            }
            ViewHolderType.GET_CARE.ordinal -> {
                val view = ComposeView(context = context)
                return GetCareComposableViewHolder(view, false, onClickWithTag)
            }
            ViewHolderType.HOME_APPOINTMENTS.ordinal -> {
                val view = ComposeView(context = context)
                return HomeAppointmentsItemComposableViewHolder(view, false, onClickWithTag)
            }
            ViewHolderType.K_HEALTH.ordinal -> {
                val view = ComposeView(context = context)
                return KHealthItemComposableViewHolder(view, false, onClickWithTag)
            }
            ViewHolderType.NEWSFEED.ordinal -> {
                val view = ComposeView(context = context)
                return NewsFeedItemComposableViewHolder(view, false, onClickWithTag)
            }
            ViewHolderType.MAYO_CLINIC_CONNECT.ordinal -> {
                val view = ComposeView(context = context)
                return AlriZoConnectItemComposableViewHolder(view, false, onClickWithTag)
            }
            ViewHolderType.MAYO_CLINIC_STORE.ordinal -> {
                val view = ComposeView(context = context)
                return AlriZoStoreItemComposableViewHolder(view, false, onClickWithTag)
            }
            ViewHolderType.SHORTCUT.ordinal -> {
                val view = ComposeView(context = context)
                return ShortcutItemComposableViewHolder(view, false, onClickWithTag)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * The first matching is-check wins. Both DataStateModel and EmptyListItem map to EMPTY, so
     * those rows share one holder type and one recycling pool. Ordinals only need to be distinct
     * within this adapter, which the enum ensures. A null entry matches no check and falls to the
     * else branch, which names the position; for a null at index 3, the message is "Invalid type
     * of item 3".
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)

        return when (item) {
            is DataStateModel -> ViewHolderType.EMPTY.ordinal
            is EmptyListItem -> ViewHolderType.EMPTY.ordinal
            is AnnouncementSectionItem -> ViewHolderType.ANNOUNCEMENT_SECTION.ordinal
            is HeaderItem -> ViewHolderType.HEADER.ordinal
            is InlineAlertSectionItem -> ViewHolderType.INLINE_ALERTS_SECTION.ordinal
            is GetCareSectionItem -> ViewHolderType.GET_CARE.ordinal
            is HomeAppointmentsItem -> ViewHolderType.HOME_APPOINTMENTS.ordinal
            is KHealthItem -> ViewHolderType.K_HEALTH.ordinal
            is NewsFeedSectionItem -> ViewHolderType.NEWSFEED.ordinal
            is AlriZoConnectItem -> ViewHolderType.MAYO_CLINIC_CONNECT.ordinal
            is AlriZoStoreItem -> ViewHolderType.MAYO_CLINIC_STORE.ordinal
            is ShortcutsSectionItem -> ViewHolderType.SHORTCUT.ordinal
            else -> throw IllegalArgumentException("Invalid type of item $position")
        }
    }
}
