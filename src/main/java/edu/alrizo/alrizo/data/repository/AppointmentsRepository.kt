/*
 * Wraps the calls of an AppointmentsService in suspend functions that switch to the IO dispatcher
 * before calling the service. Most methods build a request object that starts with the
 * repository's applicationId and applicationVersion, pass the service call through the inherited
 * getResponse, and then turn the reply into one of three result shapes: a ResponseData for calls
 * whose body the caller needs, a Boolean for calls where only pass or fail matters, or a nullable
 * Appointment taken from the head of a list. Where a result is judged, a call succeeds only when
 * the status code is 200 and the body's errorMessage is null or empty.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.AppointmentsService
import edu.alrizo.alrizo.data.model.Address
import edu.alrizo.alrizo.data.model.Appointment
import edu.alrizo.alrizo.data.request.AppointmentRequest
import edu.alrizo.alrizo.data.request.AppointmentsRequest
import edu.alrizo.alrizo.data.request.CancelAppointmentRequest
import edu.alrizo.alrizo.data.request.PagRequest
import edu.alrizo.alrizo.data.request.PublicAppointmentRequest
import edu.alrizo.alrizo.data.response.AppointmentCancelReasonsResponse
import edu.alrizo.alrizo.data.response.AppointmentsResponse
import edu.alrizo.alrizo.data.response.InstructionsResponse
import edu.alrizo.alrizo.data.response.PrintResponse
import edu.alrizo.alrizo.data.response.ToggleWaitListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The constructor values are not declared as properties here, so the methods' references to
 * service, applicationId and applicationVersion resolve to BaseRepository's members. Every request
 * built in this class therefore carries the same application identity, except in
 * toggleWaitListOff, which takes its own.
 */
class AppointmentsRepository(
    service: AppointmentsService,
    applicationId: String,
    applicationVersion: String
) : BaseRepository<AppointmentsService>(service, applicationId, applicationVersion) {
    /**
     * Example: a 200 reply whose body has errorMessage "Closed" yields Failure("Closed"). A 200
     * reply with a null body yields Failure() with no message. A 404 reply yields Failure carrying
     * whatever message the body has, or null.
     */
    suspend fun appointments(
        authToken: String?,
        patientId: String?,
        locationId: String?,
        startDate: String?,
        endDate: String?
    ): ResponseData<AppointmentsResponse> =
        withContext(Dispatchers.IO) {
            val request = AppointmentsRequest(
                applicationId, applicationVersion, patientId, locationId, startDate, endDate
            )
            val response = getResponse(service.appointments(authToken, request))
            return@withContext if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
                // The body is checked again because the test above also passes when the body is
                // null, since errorMessage is then null too.
                response.body?.let {
                    ResponseData.Success(it)
                } ?: ResponseData.Failure()
            } else {
                ResponseData.Failure(response.body?.errorMessage)
            }
        }

    /**
     * Uses the same request shape and result rules as appointments, and only the service endpoint
     * differs, so a change to the success test belongs in both methods.
     */
    suspend fun pastAppointments(
        authToken: String?,
        patientId: String?,
        locationId: String?,
        startDate: String?,
        endDate: String?
    ): ResponseData<AppointmentsResponse> =
        withContext(Dispatchers.IO) {
            val request = AppointmentsRequest(
                applicationId, applicationVersion, patientId, locationId, startDate, endDate
            )
            val response = getResponse(service.pastAppointments(authToken, request))
            return@withContext if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
                response.body?.let {
                    ResponseData.Success(it)
                } ?: ResponseData.Failure()
            } else {
                ResponseData.Failure(response.body?.errorMessage)
            }
        }

    /**
     * Neither the status code nor errorMessage is checked here. Any body with a non-empty
     * appointments list yields its first element. A null body, a null list or an empty list all
     * yield null, so callers cannot tell a failed call from no match.
     */
    suspend fun appointment(
        authToken: String?,
        patientId: String?,
        locationId: String?,
        providerId: String?,
        startDate: String?,
        endDate: String?
    ): Appointment? =
        withContext(Dispatchers.IO) {
            val response = getResponse(service.appointment(authToken, AppointmentRequest(
                applicationId, applicationVersion, patientId, locationId, providerId, startDate, endDate
            )))
            return@withContext response.body?.appointments?.firstOrNull()
        }

    /**
     * The error message is dropped, so callers learn only pass or fail. Pass needs status 200 and
     * a null or empty errorMessage.
     */
    suspend fun cancelAppointment(
        authToken: String?,
        patientId: String?,
        appointmentId: String?,
        locationId: String?,
        providerId: String?,
        startDate: String?,
        endDate: String?,
    ): Boolean =
        withContext(Dispatchers.IO) {
            val response =
                getResponse(service.cancelAppointment(authToken, CancelAppointmentRequest(
                    applicationId, applicationVersion, patientId, appointmentId, locationId, providerId, startDate, endDate
                )))
            return@withContext response.code == 200 && response.body?.errorMessage.isNullOrEmpty()
        }

    /**
     * Shares the AppointmentRequest shape and the first-element rule with appointment, so it also
     * returns null both on failure and on an empty result.
     */
    suspend fun previousAppointmentSameDay(
        authToken: String?,
        patientId: String?,
        locationId: String?,
        providerId: String?,
        startDate: String?,
        endDate: String?,
    ): Appointment? =
        withContext(Dispatchers.IO) {
            val response =
                getResponse(service.previousAppointmentSameDay(authToken, AppointmentRequest(
                    applicationId, applicationVersion, patientId, locationId, providerId, startDate, endDate
                )))
            return@withContext response.body?.appointments?.firstOrNull()
        }

    /**
     * sessionId and patientId are the only non-null fields. Everything else may be null and goes
     * out as null in the request (coveredByInsurance keeps its "no").
     */
    suspend fun logToCRM(
        authToken: String?,
        deviceId: String?,
        sessionId: String,
        patientId: String,
        lastName: String?,
        firstName: String?,
        gender: String?,
        birthDate: String?,
        email: String?,
        address: Address?,
        phone: String?,
        requestType: String?,
    ): Boolean =
        withContext(Dispatchers.IO) {
            // applicationId and applicationVersion are passed positionally and must stay in their
            // declared positions. The remaining fields are named, so their listed order need not
            // match the constructor's.
            val request = PublicAppointmentRequest(
                applicationId,
                applicationVersion,
                deviceId = deviceId,
                sessionId = sessionId,
                patientId = patientId,
                lastName = lastName,
                firstName = firstName,
                birthDate = birthDate,
                address = address,
                gender = gender,
                phone = phone,
                email = email,
                requestType = requestType
            )
            val response = getResponse(
                service.appointmentsRequestCall(
                    authToken,
                    request
                )
            )
            // Same pass rule as cancelAppointment. Any content in the reply body beyond
            // errorMessage is ignored.
            return@withContext response.code == 200 && response.body?.errorMessage.isNullOrEmpty()
        }

    /**
     * Same ResponseData rules as appointments, but the request is an AppointmentRequest, which
     * also carries providerId.
     */
    suspend fun cancelAppointmentReasons(
        authToken: String?,
        patientId: String?,
        locationId: String?,
        providerId: String?,
        startDate: String?,
        endDate: String?
    ): ResponseData<AppointmentCancelReasonsResponse> =
        withContext(Dispatchers.IO) {
            val request = AppointmentRequest(
                applicationId, applicationVersion, patientId, locationId, providerId, startDate, endDate
            )
            val response = getResponse(service.cancelAppointmentReasons(authToken, request))
            return@withContext if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
                response.body?.let {
                    ResponseData.Success(it)
                } ?: ResponseData.Failure()
            } else {
                ResponseData.Failure(response.body?.errorMessage)
            }
        }

    /**
     * Builds a PagRequest from patientId, appointmentId and locale. The body comes back as a
     * PrintResponse under the same rule: status 200 and no error message.
     */
    suspend fun patientAppointmentGuide(
        authToken: String?,
        patientId: String?,
        appointmentId: String?,
        locale: String?
    ): ResponseData<PrintResponse> =
        withContext(Dispatchers.IO) {
            val response = getResponse(
                service.patientAppointmentGuide(
                    authToken,
                    PagRequest(
                        applicationId,
                        applicationVersion,
                        patientId,
                        appointmentId,
                        locale
                    )
                )
            )
            return@withContext if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
                response.body?.let {
                    ResponseData.Success(it)
                } ?: ResponseData.Failure()
            } else {
                ResponseData.Failure(response.body?.errorMessage)
            }
        }

    /**
     * Unlike the other methods, applicationId and applicationVersion are parameters here and
     * shadow the repository's values, so the object given as the IO block receives the caller's
     * values. All work after the dispatcher switch is delegated to that object, which also
     * receives this repository and the auth token.
     */
    suspend fun toggleWaitListOff(authToken: String?,
                                  waitListId: String?,
                                  deviceId: String?,
                                  sessionId: String?,
                                  patientId: String?,
                                  applicationId: String,
                                  appointmentId: String?,
                                  applicationVersion: String): ResponseData<ToggleWaitListResponse> =
        withContext(
            Dispatchers.IO,
            AppointmentsRepositoryToggleWaitListOffClosure2(waitListId, patientId, appointmentId, sessionId, applicationId,
                deviceId, applicationVersion, this, authToken)
        )

    /**
     * The IO-dispatched work is delegated to a separate block object. That object receives the
     * appointment and patient ids, this repository and the token. No applicationId or
     * applicationVersion is passed to it directly, unlike toggleWaitListOff.
     */
    suspend fun patientAppointmentInstructions(authToken: String?,
                                               appointmentId: String?,
                                               patientId: String?): ResponseData<InstructionsResponse> =
        withContext(
            Dispatchers.IO,
            AppointmentsRepositoryPatientAppointmentInstructionsClosure2(appointmentId, patientId, this, authToken)
        )
}
