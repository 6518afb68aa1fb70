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
 * Each call runs on Dispatchers.IO and maps the HTTP result to ResponseData, so callers can use
 * these functions from any dispatcher.
 */
class DocumentsRepository(
    service: DocumentsService,
    applicationId: String,
    applicationVersion: String
) : BaseRepository<DocumentsService>(service, applicationId, applicationVersion) {

    /**
     * All parameters are nullable and forwarded unchanged; the exam id is sent as the request's
     * studyId field.
     */
    suspend fun radiologyImage(
        accessToken: String?,
        examId: String?,
        seriesId: String?,
        imageId: String?,
        width: String?,
        height: String?,
        quality: String?,
        type: String?
    ): ResponseData<PrintResponse> = withContext(Dispatchers.IO) {
        val response = getResponse(
            service.radiologyImage(
                authHeader = accessToken,
                imageRequest = ImageRequest(
                    applicationId = applicationId,
                    applicationVersion = applicationVersion,
                    studyId = examId,
                    seriesId = seriesId,
                    imageId = imageId,
                    width = width,
                    height = height,
                    quality = quality,
                    type = type
                )
            )
        )
        // Success only for HTTP 200 with a body that carries no error message
        if (response.code == 200 && response.body?.errorMessage.isNullOrEmpty()) {
            // A 200 with no body still fails, with no message, because there is nothing to hand
            // back as a success.
            response.body?.let { ResponseData.Success(it) } ?: ResponseData.Failure()
        } else {
            // A non-200 code or a non-empty errorMessage lands here; the message may be null when
            // the body is missing.
            ResponseData.Failure(response.body?.errorMessage)
        }
    }
    /**
     * Same success rule as radiologyImage: only a 200 whose body is present and has an empty or
     * null errorMessage succeeds.
     */
    suspend fun radiologyImages(
        accessToken: String?,
        examId: String?,
        seriesId: String?,
        performingServer: String?,
        encryptedPerformingOrg: String?
    ): ResponseData<ImageSeriesResponse> = withContext(Dispatchers.IO) {
        val response = getResponse(
            service.radiologyImages(
                authHeader = accessToken,
                imageSeriesRequest = ImageSeriesRequest(
                    applicationId = applicationId,
                    applicationVersion = applicationVersion,
                    examId = examId,
                    seriesId = seriesId,
                    performingServer = performingServer,
                    encryptedPerformingOrg = encryptedPerformingOrg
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
     * The dates and time travel as plain strings with no parsing or range check here, so their
     * format is whatever the service expects.
     */
    suspend fun radiologyResults(
        accessToken: String?,
        startDate: String?,
        endDate: String?,
        patientId: String?,
        time: String?
    ): ResponseData<RadiologyExamsResponse> = withContext(Dispatchers.IO) {
        val response = getResponse(
            service.radiologyExams(
                authHeader = accessToken,
                examsRequest = RadiologyResultsRequest(
                    applicationId = applicationId,
                    applicationVersion = applicationVersion,
                    patientId = patientId,
                    startDate = startDate,
                    endDate = endDate,
                    time = time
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
