/*
 * Keeps the app's JWT in SharedPreferences and decides when it must be replaced by
 * re-authenticating with the access key.
 */
package com.dorvofen.mapping.manager.auth

import android.content.SharedPreferences
import com.dorvofen.commons.core.jwt.adapter.JwtAdapter
import com.dorvofen.commons.core.jwt.model.Jwt
import com.dorvofen.commons.core.maas_auth.repository.MaasAuthRepository

class JwtTokenRepository(
  private val preferences: SharedPreferences,
  private val maasAuthRepository: MaasAuthRepository,
  private val applicationId: String,
  private val accessKey: String
) {
  private val jwtAdapter = JwtAdapter()

  private fun saveToken(jwt: Jwt) {
    preferences.edit().putString(PREF_KEY_TOKEN, jwt.value).apply()
  }

  fun getToken(): Jwt? {
    val token = preferences.getString(PREF_KEY_TOKEN, null).orEmpty()
    return jwtAdapter.adaptFromString(token)
  }

  internal fun isCurrentTokenExpired(): Boolean {
    // A missing token counts as expired, and so does one whose clientId differs from
    // applicationId, which forces a refresh.
    val token = getToken() ?: return true
    return token.isExpired || token.clientId != applicationId
  }

  @Throws(Exception::class)
  internal suspend fun refreshToken() {
    val jwt = maasAuthRepository.authenticateApp(accessKey)
    // apply() updates the in-memory preferences at once, so a getToken call right after returns
    // the new token.
    saveToken(jwt)
  }

  companion object {
    private val TAG = JwtTokenRepository::class.java.simpleName
  }
}
