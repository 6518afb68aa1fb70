package edu.alrizo.alrizo.ui.request

import edu.alrizo.alrizo.extension.formatted
import edu.alrizo.alrizo.ui.model.VarArgResourceString
import kotlinx.coroutines.CoroutineScope

/**
 * Formats the call dialog text and hands it to the view model for logging.
 */
internal class RequestAppointmentViewModelShowCallDialogClosure1x1(
    private val viewModel: RequestAppointmentViewModel,
    private val callText: VarArgResourceString
) : suspend (CoroutineScope) -> Unit {
    /**
     * The text is formatted with the application context rather than an activity, so no activity
     * reference is held.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val logString = callText.formatted(viewModel.getApplication())
        viewModel.logAppointmentRequestCallToCrm(logString)
    }
}
