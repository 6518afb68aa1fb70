/*
 * Uri helpers: one resolves a short link off the main thread by returning the Location header of
 * its first response without following redirects, and the others compare path and host
 * case-insensitively.
 */
package edu.alrizo.alrizo.extension

import android.net.Uri
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Uri?.expandShortUrl(): String? {
    return withContext(Dispatchers.IO) {
        val urlString = this@expandShortUrl?.toString() ?: return@withContext null
        var connection: HttpURLConnection? = null
        try {
            connection = URL(urlString)
                .openConnection(Proxy.NO_PROXY) as HttpURLConnection
                    // Set before getHeaderField, which connects, so the redirect response itself
                    // is read.
                    connection.instanceFollowRedirects = false
                    connection.getHeaderField("Location")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            connection?.disconnect()
        }
    }
}

fun Uri.isStaff(): Boolean {
    // A last segment such as "StaffList" matches; no segment gives false.
    return this.lastPathSegment?.lowercase()?.contains("staff") ?: false
}

fun Uri.lowercaseHost(): String? {
    return this.host?.lowercase()
}
