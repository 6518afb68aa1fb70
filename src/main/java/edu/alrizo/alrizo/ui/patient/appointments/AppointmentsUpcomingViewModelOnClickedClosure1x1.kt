package edu.alrizo.alrizo.ui.patient.appointments

import edu.alrizo.alrizo.ui.model.cell.CellAppointmentsOffer

/**
 * Keeps every item that is not an appointments offer.
 */
internal class AppointmentsUpcomingViewModelOnClickedClosure1x1 : suspend (Any?) -> Boolean {
    /**
     * Used as a filter predicate: returns false only for appointments offers, and null is kept.
     */
    override suspend fun invoke(item: Any?): Boolean = item !is CellAppointmentsOffer
}
