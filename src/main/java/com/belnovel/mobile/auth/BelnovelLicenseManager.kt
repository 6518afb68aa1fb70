/*
 * Returns a license token's payload only after the token's signature and expiry pass and, when the
 * payload has an "aud" list, only if the current user's organization ID is in that list. Any other
 * case yields an empty JSONObject.
 */
package com.belnovel.mobile.auth

import android.content.Context
import com.belnovel.mobile.User
import org.json.JSONException
import org.json.JSONObject
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException

internal class BelnovelLicenseManager(
    context: Context,
    private val licenseToken: JWebToken,
    private val getUser: () -> User? = BelnovelLicenseManagerUser(context)
) : LicenseManager {

    /**
     * Evaluated once at construction, so a token whose "exp" passes later still reports true here,
     * while tokenPayload re-checks validity on every read.
     */
    override val hasValidToken: Boolean = licenseToken.isValid()
    override val tokenPayload: JSONObject
        @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, SignatureException::class, JSONException::class)
        get() {
            return if(!licenseToken.isValid()) {
                JSONObject()
            } else {
                val user = getUser()
                val payload = licenseToken.getPayload()

                // A payload without "aud" is returned even when getUser() gives null.
                if(payload.has("aud")) {
                    val audValues = mutableListOf<String>()
                    // "aud" must be a JSON array; a plain string value makes getJSONArray throw
                    // JSONException.
                    val audArray = payload.getJSONArray("aud")

                    for (index in 0 until audArray.length()) {
                        audValues.add(audArray.getString(index))
                    }

                    // For example, aud ["orgA","orgB"] with user organizationID "orgB" returns the
                    // payload, while a null user or "orgC" gets an empty object.
                    if(user == null || !audValues.contains(user.organizationID)) {
                        JSONObject()
                    } else {
                        payload
                    }
                } else {
                    payload
                }
            }
        }
}
