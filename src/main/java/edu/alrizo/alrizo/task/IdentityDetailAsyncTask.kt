/*
 * Fetches identity details for one id on the IO dispatcher. It tracks an attempt metric before the
 * repository call, then a success or failure metric according to the result, which becomes the
 * task's return value or null.
 */
package edu.alrizo.alrizo.task

import android.content.Context

import edu.alrizo.alrizo.analytics.AnalyticsManager
import edu.alrizo.alrizo.analytics.data.CustomMetric
import edu.alrizo.alrizo.data.repository.RepositoryProvider
import edu.alrizo.alrizo.data.repository.ResponseData
import edu.alrizo.alrizo.data.response.IdentityResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class IdentityDetailAsyncTask(
        context: Context?,
        private val identityId: String?
) : AsyncTask<IdentityResponse?>(context) {
    override suspend fun run(): IdentityResponse? = withContext(Dispatchers.IO) {
        AnalyticsManager.reportAndTrackMetric(CustomMetric.IDENTITY_API_ATTEMPT)
        // The async block is awaited at once, so the call runs sequentially. deviceId is read
        // lazily through the base task's preferences.
        when (val data = async { RepositoryProvider.identityRepository.detail(identityId, deviceId, "") }.await()) {
            is ResponseData.Success -> {
                AnalyticsManager.reportAndTrackMetric(CustomMetric.IDENTITY_API_SUCCESS)
                return@withContext data.value
            }
            is ResponseData.Failure -> {
                AnalyticsManager.reportAndTrackMetric(CustomMetric.IDENTITY_API_FAILURE)
                return@withContext null
            }
        }
    }
}
