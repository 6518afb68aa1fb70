/*
 * Wraps the androidx toBitmap extension to turn a VectorDrawable into a Bitmap.
 */
package com.brivitra.patientengagement.core.utilities

import android.graphics.Bitmap
import android.graphics.drawable.VectorDrawable
import androidx.core.graphics.drawable.toBitmap

class BitmapUtilExtensions {
    companion object {
        /**
         * With no size arguments, the bitmap takes the drawable's intrinsic width and height.
         */
        fun vectorDrawableToBitmap(vectorDrawable: VectorDrawable): Bitmap =
            vectorDrawable.toBitmap()
    }
}
