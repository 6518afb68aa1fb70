/*
 * Gives the license state and lazily builds one shared manager per process, from the
 * "belnovel.license" asset and publicKey. A failed read or parse is rethrown as
 * PackageAccessException.
 */
package com.belnovel.mobile.auth

import android.content.Context
import android.content.res.AssetManager
import org.json.JSONException
import org.json.JSONObject
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException

interface LicenseManager {
    companion object {
        @Volatile
        private var INSTANCE: BelnovelLicenseManager? = null

        @JvmStatic
        fun getInstance(context: Context): LicenseManager {
            // Double-checked locking on the volatile field creates at most one manager, even under
            // concurrent calls. If creation throws, INSTANCE stays null and the next call tries
            // again.
            return INSTANCE ?: synchronized(this){
                INSTANCE ?: createManager(context).also { INSTANCE = it }
            }
        }

        private fun createManager(context: Context): BelnovelLicenseManager {
            return runCatching {
                // The whole asset is read as UTF-8 text and must be a single three-segment token,
                // or JWebToken throws.
                val jwt = context.assets.open("belnovel.license", AssetManager.ACCESS_UNKNOWN).readBytes().toString(Charsets.UTF_8)
                val token = JWebToken(jwt, publicKey)

                BelnovelLicenseManager(context, token)
            }.getOrElse { t -> throw PackageAccessException("Failed to load license", t) }
        }
    }

    val hasValidToken: Boolean

    @get:Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, SignatureException::class, JSONException::class)
    val tokenPayload: JSONObject
}
