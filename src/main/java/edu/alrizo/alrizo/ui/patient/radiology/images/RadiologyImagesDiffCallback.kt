/*
 * Tells the AsyncListDiffer whether two items are the same entry and whether that entry changed.
 * Any two items of the same known class count as the same entry, so a changed exam is rebound in
 * place. Contents are compared with equals, and Unit placeholders are always equal.
 */
package edu.alrizo.alrizo.ui.patient.radiology.images

import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.alrizo.data.model.RadiologyExam
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty

class RadiologyImagesDiffCallback : DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        if (oldItem.javaClass != newItem.javaClass) {
            return false
        }

        return when (oldItem) {
            is RadiologyExam -> true
            is CellErrorOrEmpty -> true
            is Unit -> true
            else -> false
        }
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = when (oldItem) {
        is RadiologyExam -> oldItem == newItem as? RadiologyExam
        is CellErrorOrEmpty -> oldItem == newItem as? CellErrorOrEmpty
        is Unit -> true
        else -> false
    }
}
