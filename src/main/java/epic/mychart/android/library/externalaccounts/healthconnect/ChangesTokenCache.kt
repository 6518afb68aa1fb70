package epic.mychart.android.library.externalaccounts.healthconnect

import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.utilities.AppPreferences

/**
 * This is used to persist changes tokens for various record types.
 */
class ChangesTokenCache {
    companion object {
        /**
         * Missing, empty or whitespace tokens are left out, so the map may hold fewer entries than
         * enabledRowTypes.
         */
        fun getChangesTokens(linkId: String, enabledRowTypes: IntArray): Map<Int, String> {
            val tokens = HashMap<Int, String>()
            enabledRowTypes.forEach {
                val key = buildChangesTokenKey(linkId, it)

                val token = AppPreferences.getString(key, "")

                if (!StringUtils.isNullOrWhiteSpace(token)) {
                    tokens[it] = token
                }
            }

            return tokens
        }

        @JvmStatic
        fun setChangesToken(linkId: String, type: Int, token: String?) {
            val tokenKey = buildChangesTokenKey(linkId, type)

            // A null token is passed through to the preference; the type is still recorded in the
            // row type set.
            AppPreferences.putString(tokenKey, token)

            val types = getRowTypeSet(linkId) ?: HashSet()
            // When no row type set exists yet, a new one is created here so clearChangesTokens
            // can find this token's key.
            if (!types.contains(type.toString())) {
                types.add(type.toString())

                saveRowTypeSet(linkId, types)
            }
        }

        /**
         * Method to clear the changes tokens for all row types.
         * @param linkId The linkId of the external account.
         */
        @JvmStatic
        fun clearChangesTokens(linkId: String) {
            // Only tokens whose types were recorded in the row type set are removed; others stay
            // in preferences.
            val types = getRowTypeSet(linkId)

            if (types != null) {
                // Entries that are not valid integers are skipped rather than failing the clear.
                types
                    .mapNotNull { type -> type.toIntOrNull() }
                    .forEach { type ->
                        AppPreferences.remove(buildChangesTokenKey(linkId, type))
                    }

                removeRowTypeSet(linkId)
            }
        }

        /**
         * Method to store all row types into a shared preferences string set.
         * When we need to clear the changes tokens, we will be able to look through the row types and clear them all.
         * @param linkId The linkId of the external account.
         * @param types The row types to store.
         */
        private fun saveRowTypeSet(linkId: String, types: Set<String>) {
            val preferencesKey = buildRowTypeSetKey(linkId)
            AppPreferences.putStringSet2(preferencesKey, types)
        }

        /**
         * Method to build the cache key for each changes token.
         * @param linkId The linkId of the external account.
         * @param type The data type of the changes token.
         */
        private fun buildChangesTokenKey(linkId: String, type: Int): String {
            // Keys join linkId and type with no separator, e.g. link "A1" and type 12 give
            // "A1ChangesToken12".
            return "${linkId}ChangesToken${type}"
        }

        /**
         * Method to remove the string set of Health Connect row types from shared prefs.
         * @param linkId The linkId of the external account.
         */
        private fun removeRowTypeSet(linkId: String) = AppPreferences.remove(buildRowTypeSetKey(linkId))

        /**
         * Method to build the key used to access the string set of row types.
         * @param linkId The linkId of the external account.
         * @return The key for the string set of row types.
         */
        private fun buildRowTypeSetKey(linkId: String) = "${linkId}RowTypeSet"

        /**
         * Method to get the string set of Health Connect row types.
         * @param linkId The linkId of the external account.
         * @return A string set of Health Connect row types.
         */
        private fun getRowTypeSet(linkId: String): HashSet<String>? {
            val preferencesKey = buildRowTypeSetKey(linkId)

            return AppPreferences.getStringSet(preferencesKey)
        }
    }
}
