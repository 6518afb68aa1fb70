package edu.alrizo.alrizo.ui.search

import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellSearchHeader
import edu.alrizo.alrizo.ui.model.cell.CellSearchItem
import edu.alrizo.alrizo.ui.model.cell.CellSearchResult
import edu.alrizo.alrizo.ui.model.cell.CellSearchTerm

/**
 * [DiffUtil.ItemCallback] implementation for all search adapter [Any]
 */
class SearchDiffCallback : DiffUtil.ItemCallback<Any>() {

    /**
     * Called to check whether two objects represent the same item.
     *
     * @param oldItem The old item.
     * @param newItem The new item.
     * @return True if the two items represent the same object or false if they are different.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
        if (oldItem.javaClass != newItem.javaClass) {
            // Items of different classes are never the same, so a type change always replaces the
            // row.
            false
        } else {
            // Any two items of the same known class count as the same item. That makes content
            // changes bind in place rather than insert or remove, and areContentsTheSame then
            // decides whether to rebind.
            oldItem is CellErrorOrEmpty ||
            oldItem is CellSearchHeader ||
            oldItem is CellSearchItem ||
            oldItem is CellSearchResult ||
            oldItem is CellSearchTerm ||
            oldItem is Unit
        }

    /**
     * Called to check whether two items have the same data.
     * This information is used to detect if the contents of an item have changed.
     *
     * @param oldItem The old item.
     * @param newItem The new item.
     * @return True if the contents of the items are the same or false if they are different.
     */
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return when {
            // Relies on each cell class's equals; with the default reference equality every new
            // instance counts as changed.
            oldItem is CellErrorOrEmpty -> newItem as? CellErrorOrEmpty == oldItem as? CellErrorOrEmpty
            oldItem is CellSearchHeader -> newItem as? CellSearchHeader == oldItem as? CellSearchHeader
            oldItem is CellSearchItem -> newItem as? CellSearchItem == oldItem as? CellSearchItem
            oldItem is CellSearchResult -> newItem as? CellSearchResult == oldItem as? CellSearchResult
            // The safe casts never fail here, because areItemsTheSame has already required equal
            // classes.
            oldItem is CellSearchTerm -> newItem as? CellSearchTerm == oldItem as? CellSearchTerm
            else -> oldItem is Unit
        }
    }
}
