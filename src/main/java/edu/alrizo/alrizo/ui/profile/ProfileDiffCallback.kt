/*
 * Tells the profile list's AsyncListDiffer whether an old and a new cell fill the same slot and
 * whether their content has changed.
 */
package edu.alrizo.alrizo.ui.profile

import androidx.recyclerview.widget.DiffUtil

import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellProfileAction
import edu.alrizo.alrizo.ui.model.cell.CellProfileAuthorizedHeader
import edu.alrizo.alrizo.ui.model.cell.CellProfileHeader

class ProfileDiffCallback : DiffUtil.ItemCallback<Any>() {
    /**
     * Items of different classes never match. For the four listed cell classes and Unit, an item
     * pairs with any item of its own class. Other classes, CellProfileMVP included, never match.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when {
            oldItem::class.java != newItem::class.java -> false
            oldItem is CellErrorOrEmpty -> true
            oldItem is CellProfileAction -> true
            oldItem is CellProfileAuthorizedHeader -> true
            oldItem is CellProfileHeader -> true
            oldItem == Unit -> true

            else -> false
        }
    }

    /**
     * Content is compared with equals, and Unit always counts as unchanged.
     */
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when {
            oldItem is CellErrorOrEmpty -> (newItem as? CellErrorOrEmpty) == (oldItem as? CellErrorOrEmpty)
            oldItem is CellProfileAction -> (newItem as? CellProfileAction) == (oldItem as? CellProfileAction)
            oldItem is CellProfileAuthorizedHeader -> (newItem as? CellProfileAuthorizedHeader) == (oldItem as? CellProfileAuthorizedHeader)
            oldItem is CellProfileHeader -> (newItem as? CellProfileHeader) == (oldItem as? CellProfileHeader)
            oldItem is Unit -> true

            else -> false
        }
    }
}
