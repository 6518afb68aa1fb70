/*
 * Declares the auth service's Retrofit POST endpoints; each returns the raw Response, so a non-2xx
 * status comes back as a value for the caller to check, not an exception.
 */
package com.dorvofen.commons.core.maas_auth.api

import com.dorvofen.commons.core.maas_auth.dto.AppAuthRequestBody
import com.dorvofen.commons.core.maas_auth.dto.MaasAuthResponse
import com.dorvofen.commons.core.maas_auth.dto.UserAuthRequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface MaasAuthApi {

    @POST("v1.0/authApp")
    suspend fun authenticateApp(@Body requestBody: AppAuthRequestBody): Response<MaasAuthResponse>

    @POST("v1.0/auth/user")
    suspend fun authenticateUser(@Body requestBody: UserAuthRequestBody): Response<MaasAuthResponse>

    /**
     * orgId fills the path; jwt goes verbatim into the Authorization header.
     */
    @POST("v1.0/organization/switch/{orgId}")
    suspend fun getUserJwtForOrg(
        @Path("orgId") orgId: Long,
        @Header("Authorization") jwt: String
    ): Response<MaasAuthResponse>
}
