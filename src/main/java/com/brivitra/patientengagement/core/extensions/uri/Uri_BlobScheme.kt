/*
 * Recognizes "blob" URIs, ignoring case, and recovers the origin URI that follows the scheme, with
 * or without its path.
 */
package com.brivitra.patientengagement.core.extensions.uri

import android.net.Uri

private val BLOB_SCHEME = "blob"

@JvmOverloads
internal fun Uri.getBlobOriginUri(retainBlobPath: Boolean = false): Uri? {
    if (!isBlobUri()) {
        return null
    }

    val uriString = this.toString()
    // Strip the "blob:" scheme prefix to get the origin URI
    val schemeRemoved = uriString.substring(4 + 1)
    if (retainBlobPath) {
        return Uri.parse(schemeRemoved)
    } else {
        return Uri.parse(schemeRemoved).buildUpon().path(null).build()
    }
}

internal fun Uri.isBlobUri(): Boolean {
    return BLOB_SCHEME.equals(this.scheme, true)
}
