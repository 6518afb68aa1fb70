/*
 * Tells the AsyncListDiffer in PrivacyAdapter when two entries are the same row and when that
 * row's content changed.
 */
package edu.alrizo.alrizo.ui.profile.privacy

import androidx.recyclerview.widget.DiffUtil

import edu.alrizo.alrizo.model.EmptyListItem
import edu.alrizo.alrizo.ui.model.cell.CellPrivacySwitch

class PrivacyDiffCallback : DiffUtil.ItemCallback<Any>() {
    /**
     * Items of different classes never match. Any two EmptyListItem, CellPrivacySwitch or Unit
     * items of one class count as the same row, so two switches differ only through
     * areContentsTheSame.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {

        when {
            oldItem.javaClass != newItem.javaClass -> {
                return false
            }
            oldItem is EmptyListItem -> {
                return true
            }
            oldItem is CellPrivacySwitch -> {
                return true
            }
            oldItem is Unit -> {
                return true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Switches and empty items are compared with equals, so a changed switch gets rebound. Unit
     * always matches, and any other type is always reported as changed.
     */
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return if (oldItem is CellPrivacySwitch) {
            newItem as? CellPrivacySwitch == oldItem as? CellPrivacySwitch
        } else if (oldItem is EmptyListItem) {
            newItem as? EmptyListItem == oldItem as? EmptyListItem
        } else if (oldItem is Unit) {
            true
        } else {
            false
        }
    }
}
