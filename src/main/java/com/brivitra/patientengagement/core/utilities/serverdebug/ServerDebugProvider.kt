package com.brivitra.patientengagement.core.utilities.serverdebug

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import kotlin.jvm.JvmStatic

/**
 * Allows the app to post the device identifier in requests to web servers.
 * This is special header used for debugging.
 */
class ServerDebugProvider private constructor(identifier : String, app : String, platform : String, private val deviceName : () -> String) {

    companion object {

        /**
         * Characters outside this set, including CR, LF, '|' and non-ASCII letters, are dropped.
         * Excluding '|' keeps the web service header's field separators unambiguous.
         */
        private const val allowedHeaderChars =
                "0123456789" +
                "abcdefghijklmnopqrstuvwxyz" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "_ :;.,\\/\"'?!(){}[]@<>=-+*#\$&`~^%"

        /**
         * The singleton instance stored in this static field.
         * Call the initialize(Context) method to initialize the device identifier.
         */
        @JvmStatic
        var shared = ServerDebugProvider("", "", "") { "" }
            private set

        /**
         * Initializes the server debug data.
         *
         * @param context A context that the appDisplayName is pulled from.
         */
        @JvmStatic
        fun initialize(context : Context) {
            val appAPI : IApplicationComponentAPI? = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // Any piece the application API cannot supply becomes empty. An empty identifier makes
            // both header getters return null.
            initialize(appAPI?.deviceUId ?: "", appAPI?.getAppDisplayName(context) ?: "", "Android") { apiDeviceName() }
        }

        internal fun initialize(identifier : String, app : String, platform : String, device: () -> String) {
            // Replaces the shared instance as a whole, so providers obtained earlier keep their
            // old values.
            shared = ServerDebugProvider(identifier, app, platform, device)
        }

        /**
         * Gets the device name via internal APIs.
         */
        private fun apiDeviceName(): String = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.deviceName ?: ""

        /**
         * Takes a non-sanitized string and returns a string that is safe to use as an HTTP header
         */
        private fun sanitizeForHeader(input : String) : String {
            val result = StringBuilder()
            for (c in input) {
                if (allowedHeaderChars.contains(c)) {
                    result.append(c)
                }
            }
            return result.toString()
        }
    }

    /**
     * Only the identifier is trimmed, so leading or trailing spaces that pass the filter cannot
     * affect the empty check or the 20-character padding below.
     */
    private val identifier : String = sanitizeForHeader(identifier).trim()
    private val app : String = sanitizeForHeader(app)
    private val platform : String = sanitizeForHeader(platform)
    /**
     * Computed on each read, so every web service header carries whatever device name the callback
     * returns at that moment, filtered the same way.
     */
    private val device : String get() = sanitizeForHeader(deviceName())

    /**
     * Returns the Web Page Server Debug Header.
     * This special header is used for debugging.
     *
     * @return A ServerDebugHeader representing the raw key-value header, or null if there is no identifier.
     */
    fun getWebPageHeader() : ServerDebugHeader? {
        return if (identifier.isEmpty()) null else
            ServerDebugHeader("Epic-Debug-Device-ID", identifier)
    }

    /**
     * Returns the Web Service Server Debug Header.
     * This special header is used for debugging.
     *
     * @return A ServerDebugHeader representing the raw key-value header, or null if there is no identifier.
     */
    fun getWebServiceHeader() : ServerDebugHeader? {
        // The header has the following format:
        //
        //   [identifier]||[app]|[platform]|[device]|
        //
        // Identifiers shorter than 20 characters are padded with '-' and
        // repeated unpadded in an extra trailing field.
        return when {
            identifier.isEmpty() -> null
            // Example: identifier "abc" gives "abc-----------------||app|Android|dev|abc|", which
            // is padded to 20 and then repeated unpadded at the end.
            identifier.length < 20 -> ServerDebugHeader(
                "Epic-Debug-ID",
                "${identifier.padEnd(20,'-')}||$app|$platform|$device|$identifier|"
            )
            else -> ServerDebugHeader(
                "Epic-Debug-ID",
                "$identifier||$app|$platform|$device|"
            )
        }
    }
}
