/*
 * Asks the service to turn the wait list off for an appointment and reports the outcome as
 * ResponseData. The wait-list, patient, appointment, session, device and application details all
 * travel in one request, and null ids are passed through without any check.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.request.ToggleWaitListRequest
import edu.alrizo.alrizo.data.response.ToggleWaitListResponse

import kotlinx.coroutines.CoroutineScope

/**
 * Turns the wait list off for an appointment and maps the server's error message into a failure.
 */
internal class AppointmentsRepositoryToggleWaitListOffClosure2(private val waitListId: String?,
                                                               private val patientId: String?,
                                                               private val appointmentId: String?,
                                                               private val sessionId: String?,
                                                               private val applicationId: String,
                                                               private val deviceId: String?,
                                                               private val applicationVersion: String,
                                                               private val repository: AppointmentsRepository,
                                                               private val authToken: String?) : suspend (CoroutineScope) -> ResponseData<ToggleWaitListResponse> {

    override suspend fun invoke(scope: CoroutineScope): ResponseData<ToggleWaitListResponse> {

        val response = repository.getResponse(repository.service.toggleWaitListOff(authToken, ToggleWaitListRequest(waitListId, patientId, appointmentId, sessionId, applicationId, deviceId, applicationVersion)))
        // A 200 reply still counts as a failure when its body carries a non-empty errorMessage.
        // For example, 200 with a null errorMessage succeeds, while 200 with a message goes to the
        // else branch.
        return if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
            response.body?.let { data ->
                ResponseData.Success(data)
            } ?: ResponseData.Failure()
        } else {
            // When a body exists, the server's errorMessage is passed through, so a non-200 reply
            // with a body still surfaces its text. If there is no body, the result is
            // Failure(null).
            ResponseData.Failure(response.body?.errorMessage)
        }
    }
}
