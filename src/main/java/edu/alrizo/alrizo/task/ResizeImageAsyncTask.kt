/*
 * Reads an image from a content Uri and decodes it. It rotates the image by its EXIF orientation,
 * crops it to a centered square of at most 400 pixels, and returns it as a Base64 PNG string. The
 * Uri is opened more than once because decoding and EXIF reading each consume a stream. A null
 * Uri, a null context or a failed decode makes the result null. Exceptions are printed, and
 * whatever bitmap was reached so far is returned.
 */
package edu.alrizo.alrizo.task

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ThumbnailUtils
import android.net.Uri
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.InputStream
import kotlin.math.max

class ResizeImageAsyncTask(private val context: Context?, private val imageUri: Uri?) : AsyncTask<String>() {

    companion object {
        private const val maxDimension = 400
    }

    /**
     * A non-null Uri can still give null if loadResizedBitmap produces no bitmap.
     */
    override suspend fun run(): String? =  if (imageUri != null) {
        encodeBitmap(loadResizedBitmap())
    } else {
        null
    }
    private fun loadResizedBitmap(): Bitmap? {

        var bitmap: Bitmap? = null

        try {
            context?.contentResolver?.openInputStream(imageUri!!).use {
            // Decode the full image
            bitmap = BitmapFactory.decodeStream(it)
        }

        // limit to the max dimension size
        val maxSize = max(bitmap?.width ?: 0, bitmap?.height ?: 0)

        // This gives the smaller of the longest side and maxDimension. For example, 3000x2000
        // gives 400, while 300x200 gives 300. A failed decode gives maxSize 0, but then no bitmap
        // is cropped.
        val dimension: Int = if (maxDimension in (maxSize + 1)..Int.MAX_VALUE) {
            maxSize
        } else {
            maxDimension
        }

            // A fresh stream is opened here, since the decode above has already consumed the first
            // one. If the stream or the EXIF data is missing, the rotation is 0.
            val rotation = context?.contentResolver?.openInputStream(imageUri!!)?.use{
            readExifRotation(it)
            } ?: 0

            context?.contentResolver?.openInputStream(imageUri!!)?.use {
            val matrix = Matrix()
            matrix.postRotate(rotation.toFloat())
            if (bitmap != null) {
                // Rotating with filtering on swaps width and height for 90 or 270 degrees. For
                // example, 3000x2000 becomes 2000x3000 before cropping.
                bitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap!!.width, bitmap!!.height, matrix, true)

                // Crops the center to a dimension x dimension square. For example, 2000x3000
                // becomes 400x400.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, dimension, dimension)
            }
            }

            if (bitmap != null) {
                ByteArrayOutputStream().use { stream ->
                    val type = context?.contentResolver?.getType(imageUri!!)

                    // Re-encode supported image types as PNG
                    if (type == null || type == "image/jpeg" || type == "image/jpg" || type == "image/png") {
                        // Any MIME type other than those listed leaves the stream empty. The
                        // decode below then yields null, so the task returns null for such images.
                        bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    }

                    // This does a data copy, but only at the maxSize we have already limited to
                    val byteArray = stream.toByteArray()
                    bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap
    }



        /**
         * PNG is lossless, so the quality value has no effect. The bitmap is recycled after
         * compression and must not be used afterwards. Base64.DEFAULT inserts line breaks into the
         * output.
         */
        private fun encodeBitmap(bitmap: Bitmap?): String? =  if (bitmap != null) {
                    ByteArrayOutputStream().use { b64 ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, b64)
                        bitmap.recycle()

                        val bytes = b64.toByteArray()
                        Base64.encodeToString(bytes, Base64.DEFAULT)
                    }

            } else {
                null
            }


        /**
         * Only the three pure rotation orientations map to degrees. Undefined, normal and mirrored
         * orientations, as well as an unreadable stream, all give 0.
         */
        private fun readExifRotation(stream: InputStream): Int {

            val exif: ExifInterface = try {
                ExifInterface(stream)
            } catch (e: Exception) {
                e.printStackTrace()
                return 0
            }

            return when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        }
}
