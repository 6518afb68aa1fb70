package edu.alrizo.alrizo.ui.patient.radiology

import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellRadiologyResult

/**
 * Radiology results are the same item when they show the same exam (its document key); the error
 * cell is always the same item.
 */
class RadiologyDiffCallback : DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
        when (oldItem) {
            is CellRadiologyResult -> newItem is CellRadiologyResult &&
                oldItem.radiologyExam.documentKey == newItem.radiologyExam.documentKey
            is CellErrorOrEmpty -> newItem is CellErrorOrEmpty
            else -> false
        }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean =
        when (oldItem) {
            is CellRadiologyResult -> newItem is CellRadiologyResult &&
                oldItem.documentName == newItem.documentName &&
                oldItem.providerName == newItem.providerName &&
                oldItem.documentDisplayDate == newItem.documentDisplayDate
            is CellErrorOrEmpty -> newItem as? CellErrorOrEmpty == oldItem
            else -> false
        }
}
