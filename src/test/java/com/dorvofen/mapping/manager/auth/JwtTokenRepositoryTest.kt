/*
 * Checks when JwtTokenRepository treats the token stored in shared preferences as current. Each
 * test writes a token string under PREF_KEY_TOKEN, then builds a new repository for client id
 * app-1 over the same preferences, so only what was stored decides the answer.
 */
package com.dorvofen.mapping.manager.auth

import android.content.Context
import android.util.Base64
import org.robolectric.RuntimeEnvironment
import com.dorvofen.commons.core.Environment
import com.dorvofen.commons.core.maas_auth.repository.MaasAuthRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JwtTokenRepositoryTest {

    private val preferences = RuntimeEnvironment.getApplication()
        .getSharedPreferences("jwt-test", Context.MODE_PRIVATE)

    /**
     * Only the payload carries data: exp in epoch seconds (now plus the offset) and the client id.
     * It is Base64url-encoded without padding or line breaks, as JWT segments are; the other two
     * parts are fixed words.
     */
    private fun token(clientId: String, expiresInSeconds: Long): String {
        val exp = System.currentTimeMillis() / 1000 + expiresInSeconds
        val payload = """{"exp":$exp,"client_id":"$clientId","org_id":3}"""
        val encoded = Base64.encodeToString(payload.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        return "header.$encoded.signature"
    }

    private fun repository() = JwtTokenRepository(preferences, MaasAuthRepository(Environment.Dev), "app-1", "key")

    /**
     * commit writes synchronously, so the next repository reads the new value.
     */
    private fun store(value: String) = preferences.edit().putString(PREF_KEY_TOKEN, value).commit()

    @Test
    fun storedTokenOfThisAppIsCurrentAndSentAsBearer() {
        val value = token("app-1", 3600)
        store(value)

        assertFalse(repository().isCurrentTokenExpired())
        assertEquals("Bearer $value", repository().getToken()!!.asBearerToken())
    }

    @Test
    fun expiredOrForeignOrMissingTokensNeedARefresh() {
        // An exp in the past, a token for another client id, and an empty store each count as
        // expired.
        store(token("app-1", -60))
        assertTrue(repository().isCurrentTokenExpired())

        store(token("other-app", 3600))
        assertTrue(repository().isCurrentTokenExpired())

        preferences.edit().clear().commit()
        assertTrue(repository().isCurrentTokenExpired())
    }
}
