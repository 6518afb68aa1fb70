/*
 * Adds a bearer Authorization header to each outgoing request, first refreshing the stored token
 * when the repository says it is missing, expired or issued to another client.
 */
package com.dorvofen.analytics.core.auth

import com.dorvofen.analytics.core.auth.repository.JwtTokenRepository
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class JwtTokenInterceptor(
    private val jwtTokenRepository: JwtTokenRepository
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (jwtTokenRepository.isCurrentTokenExpired) {
            // runBlocking holds this thread until the new token is saved, so the read below
            // already sees it.
            runBlocking { jwtTokenRepository.refreshToken() }
        }

        val authValue: String = jwtTokenRepository.token?.asBearerToken() ?: ""
        val request: Request = chain.request()

        val requestWithAuthHeader = request.newBuilder()
            .header("Authorization", authValue)
            .build()
        return chain.proceed(requestWithAuthHeader)
    }
}
