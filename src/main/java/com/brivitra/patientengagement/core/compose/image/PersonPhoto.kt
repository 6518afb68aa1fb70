/*
 * Shows a person's photo in Compose, first drawing a placeholder bitmap and then swapping in the
 * loaded photo. The suspend extension wraps the listener-based photo loader in a coroutine. It
 * returns a square portrait bitmap built by refApi when that is available, the raw bitmap when it
 * is not, and null when loading fails. When no person is passed, the default is the current
 * patient, falling back to the current user.
 */
package com.brivitra.patientengagement.core.compose.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.compose.getPlaceholderBitmap
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEPerson
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Person photo.
 *
 * @param modifier the modifier to apply to this element.
 * @param size the size of the photo.
 * @param person the person; determines the photo.
 */
@Composable
fun PersonPhoto(modifier: Modifier = Modifier, size: Dp = 30.dp, person: IPEPerson? =
        applicationApi?.currentPatientContext?.patient ?: applicationApi?.currentUserContext?.user) {
    val context = LocalContext.current
    val placeholderBitmap = getPlaceholderBitmap()
    // photo
    var userPhotoBitmap by remember { mutableStateOf(placeholderBitmap) }
    // Converts the Dp size to whole pixels for the loader; for example, 30.dp at density 2.0
    // becomes 60 px.
    val sizePixels = with(LocalDensity.current) {
        size.toPx().toInt()
    }
    // Keyed on person, so switching person resets to the placeholder before loading, and the
    // previous person's photo is never left showing.
    LaunchedEffect(person) {
        userPhotoBitmap = placeholderBitmap
        if (person == null) {
            return@LaunchedEffect
        }
        // A null result keeps the placeholder.
        person.getPhoto(context, sizePixels)?.run {
            userPhotoBitmap = this
        }
    }
    // If even the placeholder is null, nothing is drawn.
    userPhotoBitmap?.asImageBitmap()?.run {
        Image(bitmap = this, contentDescription = null, modifier = modifier.size(size))
    }
}

@Preview
@Composable
private fun PersonPhotoPreview() {
    PersonPhoto()
}

suspend fun IPEPerson.getPhoto(context: Context, size: Int): Bitmap? {
    // The listener must resume exactly once, because a second resume throws IllegalStateException.
    return suspendCoroutine { continuation ->
        getPhoto(context, true, object : IImageLoaderListener {
            override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource?) {
                // The person's color is passed for both color arguments, and size is used for both
                // width and height.
                val personColor = getColor(context)
                continuation.resume(
                        refApi?.convertToPortraitBitMap(context, image.bitmap, personColor, personColor, size, size)
                                ?: image.bitmap
                )
            }

            override fun onImageLoadFailed(source: IImageDataSource) {
                // Resuming with null lets the caller fall back to its placeholder.
                continuation.resume(null)
            }
        })
    }
}
