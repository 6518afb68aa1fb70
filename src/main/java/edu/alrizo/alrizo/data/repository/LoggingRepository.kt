/*
 * Sends one log record to the logging service on the IO dispatcher and stamps it with the
 * repository's applicationId and applicationVersion. Every field is optional and defaults to null.
 */
package edu.alrizo.alrizo.data.repository

import edu.alrizo.alrizo.data.LoggingService
import edu.alrizo.alrizo.data.request.LogRequest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoggingRepository(
    service: LoggingService,
    applicationId: String,
    applicationVersion: String
) : BaseRepository<LoggingService>(service, applicationId, applicationVersion) {

    suspend fun log(
        message: String? = null,
        userId: String? = null,
        action: LogRequest.Action? = null,
        description: String? = null
    ) {
        // The result of getResponse is never examined and log returns nothing, so callers cannot
        // tell whether the record was accepted.
        withContext(Dispatchers.IO) {
            getResponse(
                service.log(
                    LogRequest(
                        applicationId = applicationId,
                        applicationVersion = applicationVersion,
                        message = message,
                        userId = userId,
                        action = action,
                        description = description
                    )
                )
            )
            // Ending the block with Unit keeps its value independent of getResponse's return type.
            Unit
        }
    }
}
