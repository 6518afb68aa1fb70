/*
 * Tells a RecyclerView list differ how to compare the Today screen's mixed cell types. Two cells
 * of the same known class always count as the same item, and equality then decides whether the row
 * is redrawn.
 */
package edu.alrizo.alrizo.ui.today

import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellLazyLoad
import edu.alrizo.alrizo.ui.model.cell.CellTodayAlert
import edu.alrizo.alrizo.ui.model.cell.CellTodayHeader
import edu.alrizo.alrizo.ui.model.cell.CellTodayItem

class TodayItemDiffCallback : DiffUtil.ItemCallback<Any>() {

  override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
    // Cells of different classes are never the same item. The list differ treats such a change as
    // a removal plus an insertion, and unknown classes never match.
    if (oldItem.javaClass != newItem.javaClass) return false
    when(oldItem) {
      is CellErrorOrEmpty -> { return true }
      is CellLazyLoad -> { return true }
      is CellTodayAlert -> { return true }
      is CellTodayHeader -> { return true }
      is CellTodayItem -> { return true }
      else -> return false
    }
  }

  override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
    // The safe cast yields null when the new cell's class differs, so the comparison gives false.
    // A CellLazyLoad always matches and is never redrawn.
    when(oldItem) {
      is CellErrorOrEmpty -> { return newItem as? CellErrorOrEmpty == oldItem }
      is CellLazyLoad -> { return true }
      is CellTodayAlert -> { return newItem as? CellTodayAlert == oldItem }
      is CellTodayHeader -> { return newItem as? CellTodayHeader == oldItem }
      is CellTodayItem -> { return newItem as? CellTodayItem == oldItem }
      else -> return false
    }
  }
}
