/*
 * Tells DiffUtil how to match home-screen list entries, which arrive typed as Any. Identity is
 * decided by runtime class alone for a fixed set of section types, so each type acts as one stable
 * slot in the list, and contents are then compared with equals. Types not listed never match, so
 * DiffUtil removes and reinserts them.
 */
package edu.alrizo.alrizo.ui.home

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.alrizo.model.EmptyListItem
import edu.alrizo.alrizo.ui.DataStateModel
import edu.alrizo.alrizo.ui.home.announcement.AnnouncementSectionItem
import edu.alrizo.alrizo.ui.home.appointments.models.HomeAppointmentsItem
import edu.alrizo.alrizo.ui.home.connect.AlriZoConnectItem
import edu.alrizo.alrizo.ui.home.getcare.GetCareSectionItem
import edu.alrizo.alrizo.ui.home.header.HeaderItem
import edu.alrizo.alrizo.ui.home.inlinealert.InlineAlertSectionItem
import edu.alrizo.alrizo.ui.home.khealth.KHealthItem
import edu.alrizo.alrizo.ui.home.newsfeed.NewsFeedSectionItem
import edu.alrizo.alrizo.ui.home.shortcut.ShortcutsSectionItem
import edu.alrizo.alrizo.ui.home.store.AlriZoStoreItem
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty

class HomeScreenDiffItemCallback : DiffUtil.ItemCallback<Any>() {

    /**
     * Two entries are the same item when they share a runtime class and that class is listed.
     * Their fields are not compared, so an old and a new HeaderItem always pair up even if their
     * data differs, and only areContentsTheSame decides whether the row is rebound.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
        oldItem.javaClass == newItem.javaClass &&
            when (oldItem) {
                is CellErrorOrEmpty -> true
                is DataStateModel -> true
                is EmptyListItem -> true
                is AnnouncementSectionItem -> true
                is HeaderItem -> true
                is InlineAlertSectionItem -> true
                is GetCareSectionItem -> true
                is HomeAppointmentsItem -> true
                is KHealthItem -> true
                is NewsFeedSectionItem -> true
                is AlriZoConnectItem -> true
                is AlriZoStoreItem -> true
                is ShortcutsSectionItem -> true
                // Matches the Unit object by equality, not by a type check.
                Unit -> true
                else -> false
            }

    /**
     * The lint check on equals over Any-typed items is silenced here. The as? cast gives null for
     * a different type, which makes the comparison false. For the same type, an equals result of
     * false makes DiffUtil rebind that row in place.
     */
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean =
        when (oldItem) {
            is CellErrorOrEmpty -> newItem as? CellErrorOrEmpty == oldItem
            is DataStateModel -> newItem as? DataStateModel == oldItem
            is EmptyListItem -> newItem as? EmptyListItem == oldItem
            is AnnouncementSectionItem -> newItem as? AnnouncementSectionItem == oldItem
            is HeaderItem -> newItem as? HeaderItem == oldItem
            is InlineAlertSectionItem -> newItem as? InlineAlertSectionItem == oldItem
            is GetCareSectionItem -> newItem as? GetCareSectionItem == oldItem
            is HomeAppointmentsItem -> newItem as? HomeAppointmentsItem == oldItem
            is KHealthItem -> newItem as? KHealthItem == oldItem
            is NewsFeedSectionItem -> newItem as? NewsFeedSectionItem == oldItem
            is AlriZoConnectItem -> newItem as? AlriZoConnectItem == oldItem
            is AlriZoStoreItem -> newItem as? AlriZoStoreItem == oldItem
            is ShortcutsSectionItem -> newItem as? ShortcutsSectionItem == oldItem
            is Unit -> true
            else -> false
        }
}
