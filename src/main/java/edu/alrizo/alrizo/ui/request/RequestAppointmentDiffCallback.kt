/*
 * Tells AsyncListDiffer how to match and compare the request-appointment cells. Items of different
 * classes never match, and any two items of the same listed class count as the same item, so a row
 * keeps its identity by class alone. Contents are compared with equals, except that headers always
 * differ.
 */
package edu.alrizo.alrizo.ui.request

import androidx.recyclerview.widget.DiffUtil
import edu.alrizo.alrizo.ui.model.cell.CellErrorOrEmpty
import edu.alrizo.alrizo.ui.model.cell.CellRequestAppointmentAction
import edu.alrizo.alrizo.ui.model.cell.CellRequestAppointmentContact
import edu.alrizo.alrizo.ui.model.cell.CellRequestAppointmentHeader

class RequestAppointmentDiffCallback : DiffUtil.ItemCallback<Any>() {

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        if (oldItem.javaClass != newItem.javaClass) {
            return false
        }

        if (oldItem is CellErrorOrEmpty) {
            return true
        }

        if (oldItem is CellRequestAppointmentHeader) {
            return true
        }

        if (oldItem is CellRequestAppointmentContact) {
            return true
        }

        if (oldItem is CellRequestAppointmentAction) {
            return true
        }

        if (oldItem is Unit) {
            return true
        }

        return false
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {

        if (oldItem is CellErrorOrEmpty) {
            val newErrorOrEmpty = newItem as? CellErrorOrEmpty ?: return false
            return newErrorOrEmpty == oldItem
        }

        if (oldItem is CellRequestAppointmentHeader) {
            // A header is rebound on every list update, so its buttons always reflect the current
            // identity and session.
            return false
        }

        if (oldItem is CellRequestAppointmentContact) {
            val newContact = newItem as? CellRequestAppointmentContact ?: return false
            return newContact == oldItem
        }

        if (oldItem is CellRequestAppointmentAction) {
            val newAction = newItem as? CellRequestAppointmentAction ?: return false
            return newAction == oldItem
        }

        // Unit items count as unchanged; any other class reports changed.
        return oldItem is Unit
    }
}
