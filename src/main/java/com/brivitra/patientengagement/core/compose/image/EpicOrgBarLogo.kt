/*
 * Renders an organization bar logo. The composable starts one LaunchedEffect that loads the
 * session organization's brand logo through getBrandLogo, merges it with
 * BitmapUtil.combineEpicLogoWithBrandLogo, and writes the result into remembered state that an
 * Image reads. getBrandLogo turns the listener-based loader into a suspend call that returns a
 * Bitmap or null. When there is no organization or no logo, a placeholder is merged instead, but
 * only under inspection mode, so at runtime nothing is drawn.
 */
package com.brivitra.patientengagement.core.compose.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import com.brivitra.patientengagement.core.compose.getPlaceholderBitmap
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.BitmapUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

@Composable
fun EpicOrgBarLogo(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val brandedTheme = PEThemeProvider.getCurrentTheme()
    val inPreview = LocalInspectionMode.current
    val placeholder = getPlaceholderBitmap()
    // Starts as null so nothing is drawn until the effect assigns a merged bitmap, and remember
    // keeps the value across recompositions.
    val brandLogo = remember { mutableStateOf<Bitmap?>(null) }

    // Keyed on Unit, the effect runs once per entry into composition, so later theme or
    // organization changes do not reload the logo.
    LaunchedEffect(Unit) {
        val sessionOrg = ContextProvider.get().context?.organization

        if (sessionOrg == null) {
            showPlaceholderBitmapInPreviewMode(inPreview, placeholder, brandedTheme, context, brandLogo)
            return@LaunchedEffect
        }

        // Suspends until the loader's listener calls back, and passes useCache = false explicitly,
        // the same as the default.
        val brandLogoBitmap = getBrandLogo(sessionOrg, context, useCache = false)

        if (brandLogoBitmap != null) {
            val composedBitmap = BitmapUtil.combineEpicLogoWithBrandLogo(brandLogoBitmap, brandedTheme, context)
            brandLogo.value = composedBitmap
        } else {
            showPlaceholderBitmapInPreviewMode(inPreview, placeholder, brandedTheme, context, brandLogo)
        }
    }

    // While the state is still null, the Image is skipped and the composable emits nothing.
    val logoImageBitmap = brandLogo.value?.asImageBitmap()

    if (logoImageBitmap != null) {
        Image(
            bitmap = logoImageBitmap,
            contentDescription = null,
            modifier = modifier
        )
    }
}

@Composable
@Preview
fun EpicOrgBarLogoPreview() {
    EpicOrgBarLogo()
}

// Only in preview mode: shows the placeholder combined into the logo.
private fun showPlaceholderBitmapInPreviewMode(
    inPreview: Boolean,
    placeholder: Bitmap?,
    brandedTheme: IPETheme,
    context: Context,
    brandLogo: MutableState<Bitmap?>
) {
    if (inPreview && placeholder != null) {
        val composedBitmap = BitmapUtil.combineEpicLogoWithBrandLogo(placeholder, brandedTheme, context)
        brandLogo.value = composedBitmap
    }
}

/**
 * Failure resumes with null and success with the drawable's bitmap. A continuation may be resumed
 * only once.
 */
suspend fun getBrandLogo(
    sessionOrg: IPEOrganization,
    context: Context,
    useCache: Boolean = false
): Bitmap? = suspendCoroutine { continuation ->
    sessionOrg.getBrandLogo(context, object : IImageLoaderListener {
        override fun onImageLoadFailed(source: IImageDataSource) {
            continuation.resume(null)
        }
        override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource?) {
            val bitmap = image.bitmap
            continuation.resume(bitmap)
        }
    }, useCache)
}
