/*
 * Tests whether a URI's scheme is "content", ignoring case.
 */
package com.brivitra.patientengagement.core.extensions.uri

import android.net.Uri

private val CONTENT_SCHEME = "content"

internal fun Uri.isContentUri(): Boolean {
    return CONTENT_SCHEME.equals(this.scheme, true)
}
