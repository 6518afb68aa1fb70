/*
 * Turns an app key, user credentials or an org switch into a Jwt by calling the auth service. The
 * constructor fixes the base address from the environment and the companion's format, then builds
 * Moshi, OkHttp and Retrofit in declaration order, each field using earlier ones. Each public call
 * posts one request and parses the token through JwtAdapter, throwing HttpException on a non-2xx
 * status.
 */
package com.dorvofen.commons.core.maas_auth.repository

import com.dorvofen.commons.core.Environment
import com.dorvofen.commons.core.jwt.adapter.JwtAdapter
import com.dorvofen.commons.core.jwt.model.Jwt
import com.dorvofen.commons.core.maas_auth.api.MaasAuthApi
import com.dorvofen.commons.core.maas_auth.dto.AppAuthRequestBody
import com.dorvofen.commons.core.maas_auth.dto.UserAuthRequestBody
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.Locale

class MaasAuthRepository(
    environment: Environment
) {
    /**
     * Read once here, so changing baseUrlFormat later affects only repositories built afterwards.
     */
    private val baseUrl = buildBaseUrl(environment)
    private val moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
    private val httpClient = OkHttpClient.Builder().build()
    /**
     * Retrofit requires the base URL to end in a slash, so baseUrlFormat must keep its trailing /.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .client(httpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .baseUrl(baseUrl)
        .build()
    private val api = retrofit.create(MaasAuthApi::class.java)
    private val jwtAdapter: JwtAdapter = JwtAdapter()

    /**
     * Dev puts -dev in place of %s, Stage puts -stage, and any other environment puts nothing;
     * Locale.US keeps the result independent of the device locale.
     */
    private fun buildBaseUrl(environment: Environment): String {
        val environmentSubdomain = when (environment) {
            Environment.Dev -> "-dev"
            Environment.Stage -> "-stage"
            else -> ""
        }
        return String.format(Locale.US, baseUrlFormat, environmentSubdomain)
    }

    companion object {
        /** The auth service's address (a setting: a run points it at its own server); %s is the environment's suffix. */
        @JvmStatic
        var baseUrlFormat = "https://laas-api%s.vendor.example/"
    }

    suspend fun authenticateApp(accessKey: String): Jwt {
        val response = api.authenticateApp(AppAuthRequestBody(accessKey))
        if (response.isSuccessful) {
            // A missing body yields a null token; whenever the adapter returns null, a plain
            // Exception is thrown instead of HttpException, and the other two methods follow the
            // same rule.
            return jwtAdapter.adaptFromString(response.body()?.token) ?: throw Exception("Invalid app JWT response.")
        } else {
            throw HttpException(response)
        }
    }

    suspend fun authenticateUser(username: String, password: String): Jwt {
        val response = api.authenticateUser(UserAuthRequestBody(username, password))
        if (response.isSuccessful) {
            return jwtAdapter.adaptFromString(response.body()?.token) ?: throw Exception("Invalid user JWT response.")
        } else {
            throw HttpException(response)
        }
    }

    suspend fun signIntoOrg(organizationId: Long, userJwt: Jwt): Jwt {
        val jwtArgument = userJwt.asBearerToken()
        val response = api.getUserJwtForOrg(organizationId, jwtArgument)
        if (response.isSuccessful) {
            return jwtAdapter.adaptFromString(response.body()?.token) ?: throw Exception("Invalid user JWT response for org.")
        } else {
            throw HttpException(response)
        }
    }
}
