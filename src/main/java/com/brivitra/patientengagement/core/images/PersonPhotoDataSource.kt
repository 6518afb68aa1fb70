/*
 * Describes a person's photo, which may come from a blob ticket or an in-memory bitmap, and builds
 * an identifying string once at construction.
 */
package com.brivitra.patientengagement.core.images

import android.graphics.Bitmap
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.utilities.StringUtils

internal class PersonPhotoDataSource(
        person: IPEPerson,
        val blobResourceTicket: String? = null,
        private val localResource: Bitmap? = null
) : ICacheableImageDataSource {
    /**
     * With signed-in user id "42" and person "7" this gives "user:42|person:7"; with no
     * application API, no user or a blank id it gives "person:7".
     */
    override val imageURL: String = getApplicationApi()?.currentUserContext?.user?.identifier?.let { userId ->
        if (userId.isNotBlank()) {
            "user:${userId}|person:${person.identifier}"
        } else "person:${person.identifier}"
    } ?: "person:${person.identifier}"

    val localBitmap: Bitmap?
        get() = localResource

    fun hasImageOnBlob(): Boolean {
        return !StringUtils.isNullOrWhiteSpace(blobResourceTicket)
    }
}
