/*
 * Wraps three document-service calls for radiology data: a single image, an image series and a
 * page of exam results. Each method runs on the IO dispatcher. It builds a request object that
 * puts the repository's applicationId and applicationVersion next to the caller's values, sends it
 * to the service with the access token, and passes the service result through getResponse from
 * BaseRepository. All three then apply the same rule to the returned code and body, so callers get
 * either Success with the body or Failure with an optional message.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.DocumentsService
import edu.alrizo.alrizo.data.request.ImageRequest
import edu.alrizo.alrizo.data.request.ImageSeriesRequest
import edu.alrizo.alrizo.data.request.RadiologyResultsRequest
import edu.alrizo.alrizo.data.response.ImageSeriesResponse
import edu.alrizo.alrizo.data.response.PrintResponse
import edu.alrizo.alrizo.data.response.RadiologyExamsResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps no state of its own beyond what BaseRepository holds, so the three methods do not depend
 * on each other and can be called in any order.
 */
class DocumentsRepository(
    service: DocumentsService,
    applicationId: String,
    applicationVersion: String
) : BaseRepository<DocumentsService>(service, applicationId, applicationVersion) {

    /**
     * All parameters are nullable and forwarded unchanged.
     */
    suspend fun radiologyImage(
        accessToken: String?,
        deviceId: String?,
        sessionId: String?,
        patientId: String?,
        filePath: String?,
        offset: String?,
        auditInfo: String?,
        location: String?
    ): ResponseData<PrintResponse> = withContext(Dispatchers.IO) {
        // The service call and getResponse run inside withContext(Dispatchers.IO), so a caller on
        // the main thread suspends instead of blocking while the request is in flight.
        val response = getResponse(
            service.radiologyImage(
                accessToken,
                ImageRequest(
                    applicationId = applicationId,
                    applicationVersion = applicationVersion,
                    deviceId = deviceId,
                    sessionId = sessionId,
                    patientId = patientId,
                    filePath = filePath,
                    offset = offset,
                    auditInfo = auditInfo,
                    location = location
                )
            )
        )
        // Success only for HTTP 200 with a body that carries no error message
        if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
            // A 200 with a null body still becomes a Failure with no message, because Success
            // needs a value. For example, code 200 with errorMessage "" and a body gives Success,
            // since isNullOrEmpty treats the empty string as no error.
            response.body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
        } else {
            // Reached for any code other than 200, or for a 200 whose body has a non-empty
            // errorMessage. The message is passed on unchanged, so a 500 with no body gives
            // Failure(null).
            ResponseData.Failure(response.body?.errorMessage)
        }
    }
    /**
     * Follows the same request and result flow as radiologyImage, but the request carries
     * imageSeriesKey instead of file path, offset, audit and location.
     */
    suspend fun radiologyImages(
        accessToken: String?,
        deviceId: String?,
        sessionId: String?,
        patientId: String?,
        imageSeriesKey: String?
    ): ResponseData<ImageSeriesResponse> = withContext(Dispatchers.IO) {
        val response = getResponse(
            service.radiologyImages(
                accessToken,
                ImageSeriesRequest(
                    applicationId = applicationId,
                    applicationVersion = applicationVersion,
                    deviceId = deviceId,
                    sessionId = sessionId,
                    patientId = patientId,
                    imageSeriesKey = imageSeriesKey
                )
            )
        )
        if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
            response.body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
        } else {
            ResponseData.Failure(response.body?.errorMessage)
        }
    }

    /**
     * The load key travels as a plain string with no parsing here; a null key asks for the first
     * page.
     */
    suspend fun radiologyResults(
        accessToken: String?,
        deviceId: String?,
        sessionId: String?,
        patientId: String?,
        loadKey: String?
    ): ResponseData<RadiologyExamsResponse> = withContext(Dispatchers.IO) {
        // The service method called here is radiologyExams, not radiologyResults, so trace it
        // under that name.
        val response = getResponse(
            service.radiologyExams(
                accessToken,
                RadiologyResultsRequest(
                    applicationId = applicationId,
                    applicationVersion = applicationVersion,
                    deviceId = deviceId,
                    sessionId = sessionId,
                    patientId = patientId,
                    loadKey = loadKey
                )
            )
        )
        if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
            response.body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
        } else {
            ResponseData.Failure(response.body?.errorMessage)
        }
    }
}
