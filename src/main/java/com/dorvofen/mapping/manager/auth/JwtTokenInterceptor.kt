/*
 * Adds the Authorization header to each OkHttp request, refreshing the stored token first when the
 * repository reports it unusable.
 */
package com.dorvofen.mapping.manager.auth

import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class JwtTokenInterceptor(
  private val jwtTokenRepository: JwtTokenRepository
) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    if (jwtTokenRepository.isCurrentTokenExpired()) {
      // Blocks this network thread until the new token is saved, so the read below sees it.
      runBlocking {
        jwtTokenRepository.refreshToken()
      }
    }

    val token = jwtTokenRepository.getToken()?.asBearerToken().orEmpty()
    val newRequest = chain.request().newBuilder().header(HEADER_AUTH, token).build()
    return chain.proceed(newRequest)
  }

  companion object {
    private val TAG = JwtTokenInterceptor::class.java.simpleName
  }
}
