/*
 * Calls the patient service for home-screen data and for saving favorites, both on the IO
 * dispatcher. Each call builds a request from the inherited application id and version plus the
 * caller's device and session ids. It passes that request with the access token to the service and
 * reads the reply through the inherited getResponse. home turns the reply into ResponseData, while
 * updateFavorites reduces it to a success flag.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.PatientService
import edu.alrizo.alrizo.data.model.Feature
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.Section
import edu.alrizo.alrizo.data.request.PatientHomeRequest
import edu.alrizo.alrizo.data.request.PatientSaveFavoriteRequest
import edu.alrizo.alrizo.data.response.PatientHomeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PatientRepository(
    service: PatientService,
    applicationId: String,
    applicationVersion: String
) : BaseRepository<PatientService>(service, applicationId, applicationVersion) {

    suspend fun home(
        identity: Identity?,
        filter: String?
    ): ResponseData<PatientHomeResponse> = withContext(Dispatchers.IO) {
        val request = PatientHomeRequest(
            applicationId,
            applicationVersion,
            identity?.deviceId,
            identity?.sessionId,
            filter
        )
        getResponse(service.home(identity?.accessToken, request))
            .apply {
                // Success needs both HTTP 200 and an absent or empty errorMessage. A 200 with a
                // null body returns a bare Failure, and every other case falls through apply into
                // the run block below.
                if (code == 200 && (body as PatientHomeResponse?)?.errorMessage.isNullOrEmpty()) {
                    return@withContext (body as PatientHomeResponse?)?.let { body ->
                        body.favorites?.layout = Section.LayoutType.SMALL
                        ResponseData.Success(body)
                    } ?: ResponseData.Failure()
                }
            }
            .run {
                ResponseData.Failure(
                    errorMessage = (body as PatientHomeResponse?)?.errorMessage
                )
            }
    }

    suspend fun updateFavorites(
        accessToken: String?,
        deviceId: String?,
        sessionId: String?,
        patientId: String?,
        features: List<Feature>?
    ): Boolean = withContext(Dispatchers.IO) {
        val request = PatientSaveFavoriteRequest(
            applicationId,
            applicationVersion,
            deviceId,
            sessionId,
            patientId,
            features?.map {
                it.id.id
            }
        )
        getResponse(service.saveFavorite(accessToken, request))
            .code == 200
    }
}
