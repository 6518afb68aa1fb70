package edu.alrizo.alrizo.utility

import android.content.Context
import android.content.SharedPreferences
import android.util.JsonReader

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.data.model.SavedTokens

import java.io.StringReader

/**
 * Keeps the signed-in user's tokens encrypted on the device, so a session can be resumed after the
 * process ends. The tokens are stored together, as the JSON that SavedTokens writes and reads.
 */
class SecureStorage {
    companion object {
        private const val FILE_NAME = "edu.alrizo.alrizo.SecureStorage"
        private const val SAVED_TOKENS = "SAVED_TOKENS"

        /**
         * Names are encrypted deterministically so a key can still be looked up; values with
         * AES256-GCM under the same master key.
         */
        private fun preferences(context: Context): SharedPreferences {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            return EncryptedSharedPreferences.create(
                context,
                FILE_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        }

        /**
         * Replaces any tokens saved before.
         */
        fun saveTokens(context: Context, identity: Identity) {
            val tokens = SavedTokens(identity.accessToken, identity.refreshToken, identity.sessionId)
            preferences(context).edit().putString(SAVED_TOKENS, tokens.toJSONObject().toString()).apply()
        }

        /**
         * Null when no tokens are saved.
         */
        fun getSavedTokens(context: Context): SavedTokens? {
            val json = preferences(context).getString(SAVED_TOKENS, null) ?: return null
            return SavedTokens().getObject(JsonReader(StringReader(json)))
        }

        fun deleteSavedTokens(context: Context) {
            preferences(context).edit().remove(SAVED_TOKENS).apply()
        }
    }
}
