package edu.alrizo.alrizo.ui.home.util

import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide

/**
 * An image loaded from its address by Glide, scaled inside the given size as contentScale says
 * (fitted unless told otherwise); empty until it loads.
 */
@Composable
fun GlideImage(
    url: String?,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    contentScale: ContentScale = ContentScale.Fit,
) {
    AndroidView(
        factory = { context -> ImageView(context) },
        modifier = modifier,
        update = { imageView ->
            imageView.contentDescription = contentDescription
            imageView.scaleType = when (contentScale) {
                ContentScale.Crop -> ImageView.ScaleType.CENTER_CROP
                ContentScale.FillBounds -> ImageView.ScaleType.FIT_XY
                ContentScale.Inside -> ImageView.ScaleType.CENTER_INSIDE
                ContentScale.None -> ImageView.ScaleType.CENTER
                else -> ImageView.ScaleType.FIT_CENTER
            }
            Glide.with(imageView).load(url).into(imageView)
        },
    )
}
