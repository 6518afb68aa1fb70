/*
 * Shows an organization's header image on the login screen by hosting the View-based
 * ImageLoaderImageView inside Compose, and lays the brand name as text over it. A remembered flag
 * links the two: the view's loading listener sets it, which recomposes the Box and adds the text.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

@Composable
fun OrganizationLoginHeaderImage(
    source: IImageDataSource?,
    myChartBrandName: String,
    modifier: Modifier
) {
    // Starts false so the text overlay stays hidden until the loading listener runs; nothing here
    // sets it back to false.
    val hasImageLoadSucceeded = remember { mutableStateOf(false) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // The factory runs once when the view is created and there is no update block, so a
        // different source or brand name passed later is not applied to the view.
        AndroidView(factory = { context ->
            ImageLoaderImageView(context).apply {
                setLoadingListener {
                    hasImageLoadSucceeded.value = true
                }
                setImage(source, null, null, null, null, false)
                setScaleType(ImageView.ScaleType.FIT_CENTER)
                // The image view carries the brand name for accessibility, and the overlaid text
                // below clears its own semantics, so the name is announced once rather than twice.
                contentDescription = myChartBrandName
            }
        }, modifier = Modifier
            .fillMaxHeight()
            .height(120.dp)
            .align(Alignment.Center))
        if (hasImageLoadSucceeded.value) {
            MyChartText(
                text = myChartBrandName,
                modifier = Modifier
                    .align(Alignment.Center)
                    .clearAndSetSemantics { })
        }
    }
}

@Composable
@Preview(showBackground = true)
fun PreviewHeaderImage() {
    val context = LocalContext.current
    // The cast throws if the resource is not a BitmapDrawable.
    OrganizationLoginHeaderImage(
        source = LocalImageDataSource(AppCompatResources.getDrawable(context, R.drawable.mychart_header) as BitmapDrawable),
        "MyChart",
        modifier = Modifier.height(120.dp).fillMaxWidth().padding(16.dp),
    )
}

@Composable
@Preview(showBackground = true)
fun PreviewNoImage() {
    // With a null source, this preview shows the layout when there is no image to load.
    OrganizationLoginHeaderImage(
        source = null,
        "MyChart",
        modifier = Modifier.height(120.dp).fillMaxWidth().padding(16.dp),
    )
}
