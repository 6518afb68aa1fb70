/*
 * Keeps the app's token in shared preferences and decides when it must be renewed. The token
 * getter parses the stored string on every read. refreshToken fetches a new token with the access
 * key and saves it, and the interceptor calls it whenever isCurrentTokenExpired is true.
 */
package com.dorvofen.analytics.core.auth.repository

import android.content.SharedPreferences
import com.dorvofen.analytics.core.common.di.ACCESS_KEY
import com.dorvofen.analytics.core.common.di.APPLICATION_ID
import com.dorvofen.commons.core.jwt.adapter.JwtAdapter
import com.dorvofen.commons.core.jwt.model.Jwt
import com.dorvofen.commons.core.maas_auth.repository.MaasAuthRepository
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class JwtTokenRepository @Inject constructor(
    private val preferences: SharedPreferences,
    private val maasAuthRepository: MaasAuthRepository,
    @Named(APPLICATION_ID) private val applicationId: String,
    @Named(ACCESS_KEY) private val accessKey: String
) {
    private val jwtAdapter = JwtAdapter()

    fun saveToken(jwt: Jwt) {
        preferences.edit().putString(JWT_TOKEN_KEY, jwt.value).apply()
    }

    val token: Jwt?
        get() = jwtAdapter.adaptFromString(preferences.getString(JWT_TOKEN_KEY, null) ?: "")

    internal suspend fun refreshToken() {
        val jwt = maasAuthRepository.authenticateApp(accessKey)
        saveToken(jwt)
    }

    internal val isCurrentTokenExpired
        get() = token?.let { it.isExpired || it.clientId != applicationId } ?: true

    companion object {
        private const val JWT_TOKEN_KEY = "JWT_TOKEN"
    }
}
