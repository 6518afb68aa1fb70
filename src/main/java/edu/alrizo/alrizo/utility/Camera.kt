/*
 * Builds intents to pick an existing image or to take a new photo, and finds the single profile
 * photo file. The capture intent passes a FileProvider content URI for that file as its output.
 * The camera app therefore writes straight into the same file that getProfilePhotoFile and
 * getProfilePhotoUri point to. Where that file lives depends on the API level.
 */
package edu.alrizo.alrizo.utility

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider

import java.io.File

object Camera {

    fun getExistingPhotoIntent(): Intent {
        return Intent(Intent.ACTION_PICK).apply {
            type = "image/*"
            // EXTRA_LOCAL_ONLY asks the picker to offer only images already on the device.
            putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        }
    }

    fun getTakePhotoIntent(context: Context): Intent {
        // The authority string must match a FileProvider declared in the app, or getUriForFile
        // throws.
        val photoUri = FileProvider.getUriForFile(context, "com.alrizo.patient.fileprovider", getProfilePhotoFile(context))
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        }
    }

    fun getProfilePhotoUri(context: Context?): Uri? {
        return context?.let {
            Uri.fromFile(getProfilePhotoFile(context))
        }
    }

    fun getProfilePhotoFile(context: Context): File {
        // From Android Q onward the file sits in the app's own external Pictures directory. Older
        // versions use an "AlriZo" folder under the public Downloads directory. mkdir leaves an
        // existing folder as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Mayo_Clinic_Profile_Photo.jpg")
        } else {
            val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AlriZo")
            dir.mkdir()
            return File(dir.absolutePath, "profile_photo.jpeg")
        }
    }
}
