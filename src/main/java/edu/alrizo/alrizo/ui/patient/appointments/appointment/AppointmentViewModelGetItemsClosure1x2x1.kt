package edu.alrizo.alrizo.ui.patient.appointments.appointment

import edu.alrizo.alrizo.ui.model.cell.CellAppointmentActionZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Waits for the action zone's timer and then refreshes the view model.
 */
internal class AppointmentViewModelGetItemsClosure1x2x1(
    private val zone: CellAppointmentActionZone,
    private val viewModel: AppointmentViewModel
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends for the zone's timer length, so the refresh happens only once that time has passed,
     * and never if the scope is cancelled first.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        delay(zone.timerLength)
        viewModel.refresh()
    }
}
