/*
 * Fetches the instructions for one patient appointment through the repository's service and wraps
 * the result in ResponseData. The class is itself a suspend function of a CoroutineScope, so each
 * invocation runs the id check, the call and the mapping once.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.response.InstructionsResponse

import kotlinx.coroutines.CoroutineScope

/**
 * Loads the instructions of one patient appointment; fails without a call when an id is missing.
 */
internal class AppointmentsRepositoryPatientAppointmentInstructionsClosure2(private val patientId: String?,
                                                                            private val appointmentId: String?,
                                                                            private val repository: AppointmentsRepository,
                                                                            private val authToken: String?) : suspend (CoroutineScope) -> ResponseData<InstructionsResponse> {

    override suspend fun invoke(scope: CoroutineScope): ResponseData<InstructionsResponse> {
        // If either id is null or empty, this returns a bare Failure and no network call is made.
        if (patientId.isNullOrEmpty() || appointmentId.isNullOrEmpty()) {
            return ResponseData.Failure()
        }

        val response = repository.getResponse(repository.service.patientAppointmentInstructions(authToken, patientId, appointmentId))
        // Only status 200 with a non-null body yields Success. Every other outcome returns a
        // Failure with no message, and that includes a 200 reply with no body.
        return if (response.code == 200) {
            response.body?.let { data ->
                ResponseData.Success(data)
            } ?: ResponseData.Failure()
        } else {
            ResponseData.Failure()
        }
    }
}
