/*
 * Posts a batch of analytic events in one request and hands back the raw HTTP response.
 */
package com.dorvofen.analytics.core.events.api

import com.dorvofen.analytics.core.events.dto.AnalyticEventListDto
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsApi {

    @POST("/v3.0/events")
    suspend fun sendEvents(@Body events: AnalyticEventListDto): Response<ResponseBody>
}
