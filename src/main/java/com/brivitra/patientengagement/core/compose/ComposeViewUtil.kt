package com.brivitra.patientengagement.core.compose

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getDrawableTypeCompat

/**
 * Returns the placeholder bitmap from the application resources.
 * If the preview is in inspection mode, it returns the placeholder bitmap. Otherwise, it returns null.
 */
@Composable
fun getPlaceholderBitmap(): Bitmap? {
    val context = LocalContext.current
    // Yields null when the resource is not a BitmapDrawable, and the next line handles that
    // case.
    val bitmap = context.getDrawableTypeCompat(R.drawable.beaker, BitmapDrawable::class.java)?.bitmap
    // Only inspection mode (the preview tool) gets the bitmap; at runtime this is always null,
    // so real screens load their own image.
    return if (bitmap != null && LocalInspectionMode.current) bitmap else null
}
