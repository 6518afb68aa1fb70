/*
 * Stores an ExistingUser record built from an Identity, along with a profile photo if one can be
 * fetched. When a context and session id exist, Glide loads the photo from a URL built from the
 * session id. The request sends a bearer token header and uses a cache signature keyed on the
 * photo version. The record is saved from Glide's listener callbacks rather than from run itself,
 * so run returns once the request is submitted. A successful load stores a JPEG Base64 string, and
 * a failed load stores the record with a null photo.
 */
package edu.alrizo.alrizo.task

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.alrizo.patient.R
import edu.alrizo.alrizo.Urls
import edu.alrizo.alrizo.data.model.Identity
import edu.alrizo.alrizo.model.ExistingUser
import edu.alrizo.alrizo.utility.InternalStorage
import java.io.ByteArrayOutputStream

class SaveExistingUserAsyncTask(private val context: Context?, private val identity: Identity?) : AsyncTask<Unit>() {

    override suspend fun run() {
            context?.let {
                loadProfilePhoto(it)
            }
    }

    private fun loadProfilePhoto( context: Context) {

        // Used as both the width and height requested from Glide in submit.
        val size = context.resources.getDimensionPixelSize(R.dimen.fragment_login_existing_user_initials_and_photo_size)
        // If the identity or its session id is null, no request is made and no record is saved.
        val photoPath = identity?.sessionId?.let { buildPhotoUrl(it) }
        if (photoPath != null) {
            Glide.with(context)
                    .load(buildAuthorizedUrl(photoPath, identity?.accessToken))
                    .apply(RequestOptions.signatureOf(ObjectKey(identity?.photoVersion ?: 0)))
                    .listener(object : RequestListener<Drawable> {
                        // The drawable is re-encoded as JPEG at quality 100 and then
                        // Base64-encoded for storage. Returning false lets Glide finish delivering
                        // the resource to its target.
                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            ByteArrayOutputStream().use { s ->
                                (resource as BitmapDrawable).bitmap.compress(Bitmap.CompressFormat.JPEG, 100, s)
                                saveUserWithPhoto(Base64.encodeToString(s.toByteArray(), Base64.DEFAULT))
                            }
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                            // On failure the user is still saved, just without a photo.
                            saveUserWithPhoto(null)
                            return false
                        }
                    }).submit(size, size)
        }
    }


    private fun buildPhotoUrl(sessionId: String): String {
        // The session id is the last parameter filled in, and photoId is sent with an empty value.
        return String.format("%s?applicationId=%s&sessionId=%s&photoId=", Urls.McAppUrl.get(Urls.McAppUrl.GET_PHOTO), "YOUR_APPLICATION_ID", sessionId)
    }

    private fun buildAuthorizedUrl(photoUrl: String,  accessToken: String?): GlideUrl {
        val headers = LazyHeaders.Builder()
        // Without a token, the request carries no Authorization header.
        accessToken?.let { headers.addHeader("Authorization", String.format("Bearer %s", it)) }
        return GlideUrl(photoUrl, headers.build())
    }

    private fun saveUserWithPhoto(photo: String?) {
        // Any field of a null identity becomes null, and the patient flag falls back to false.
        val existingUser = ExistingUser(identity?.fullName, identity?.initials, identity?.username, photo, identity?.isPatientUser() ?: false)
        InternalStorage().saveExistingUser(context, existingUser)
    }
}
