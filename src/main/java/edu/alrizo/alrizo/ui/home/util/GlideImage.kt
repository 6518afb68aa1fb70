package edu.alrizo.alrizo.ui.home.util

import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.bumptech.glide.Glide

/**
 * An image loaded from its address by Glide, fitted inside the given size; empty until it loads.
 */
@Composable
fun GlideImage(url: String?, modifier: Modifier = Modifier) {
    AndroidView(
        factory = { context -> ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER } },
        modifier = modifier,
        update = { imageView -> Glide.with(imageView).load(url).into(imageView) },
    )
}
