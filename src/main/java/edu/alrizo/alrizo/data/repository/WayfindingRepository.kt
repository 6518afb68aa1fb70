/*
 * Fetches the list of custom wayfinding icons for a given version from WayfindingService on
 * Dispatchers.IO and maps the reply to ResponseData. A 200 response with a non-null body and no
 * errorMessage yields Success carrying that body. Any other outcome yields Failure, with the
 * server's errorMessage when a body exists.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.WayfindingService
import edu.alrizo.alrizo.data.request.WayfindingCustomIconsListRequest
import edu.alrizo.alrizo.data.response.WayfindingCustomIconsListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WayfindingRepository(
    service: WayfindingService, applicationId: String, applicationVersion: String
) : BaseRepository<WayfindingService>(service, applicationId, applicationVersion) {

    suspend fun customIconsList(version: String?): ResponseData<WayfindingCustomIconsListResponse> =
        withContext(Dispatchers.IO) {
            // This request object (which carries no version) is never passed to the service.
            val wayfindingCustomIconsListRequest = WayfindingCustomIconsListRequest(
                applicationId = this@WayfindingRepository.applicationId,
                applicationVersion = this@WayfindingRepository.applicationVersion,
                deviceId = null
            )

            // The service receives the requested version as its only argument, or an empty
            // string when none was given.
            val response = getResponse(
                service.wayfindingCustomIconsRequest(
                    version ?: ""
                )
            )

            // Example: a non-200 response whose body has an errorMessage skips this block and
            // returns Failure with that message, while a 200 with a null body returns Failure with
            // no message.
            if (response.code == 200) {
                val result = response.body as WayfindingCustomIconsListResponse?
                if (result?.errorMessage.isNullOrEmpty()) {
                    return@withContext (response.body as WayfindingCustomIconsListResponse?)?.let {
                        ResponseData.Success(it)
                    } ?: ResponseData.Failure()
                }
            }

            return@withContext ResponseData.Failure(
                errorMessage = (response.body as WayfindingCustomIconsListResponse?)?.errorMessage
            )
        }
}
