package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel.BannerInfoModel
import com.brivitra.patientengagement.core.compose.PreviewTheme
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * Composable function to render the header of the org card. Includes the org info banner at the top (if it exists) and the org image
 * below.
 *
 * @param model The hydrated [BannerInfoModel] to render.
 * @param source The [IImageDataSource] to load and render.
 * @param myChartBrandName The name of the MyChart brand, passed on to the header image.
 * @param hideBanner If true, the banner is hidden. Otherwise, it is shown.
 */
@Composable
fun OrganizationCardHeader(model: BannerInfoModel?, source: IImageDataSource?, myChartBrandName: String, hideBanner: Boolean, theme: IPETheme) {
    // Column with verticalArrangement Top and horizontalAlignment Start so the header is top-aligned.
    Column(verticalArrangement = Arrangement.Top,
           horizontalAlignment = Alignment.Start) {

        // The banner is shown only when a model exists and hideBanner is false; the header image
        // below is always rendered, even when source is null.
        if (model != null && !hideBanner) {
            OrganizationInfoBanner(model, theme = theme)
        }
        // fillMaxSize lets the image take whatever space the parent gives, unlike the previews,
        // which fix the height at 120dp. CenterHorizontally centres the image even though the
        // column aligns children to Start.
        OrganizationLoginHeaderImage(source = source,
                                          myChartBrandName = myChartBrandName,
                                          modifier = Modifier
                                              .fillMaxSize()
                                              .align(Alignment.CenterHorizontally)
                                              .padding(16.dp))
    }
}

/**
 * Each preview lays out the banner and image directly rather than calling OrganizationCardHeader,
 * so changes to that function's layout are not reflected here.
 */
@Composable
@Preview(showBackground = true)
internal fun PreviewInfoHeader() {
    // The banner text is plain sample text here, which is enough to show the banner layout.
    val bannerModel = BannerInfoModel(bannerText = "This is a test banner", isBannerWarning = false)
    val theme = PreviewTheme
    val context: Context = LocalContext.current
    val drawable: Drawable? = AppCompatResources.getDrawable(context, R.drawable.mychart_header)

    // The cast assumes the resource decodes to a BitmapDrawable; a null or vector drawable would
    // throw here and break the preview.
    val source: IImageDataSource? = LocalImageDataSource(drawable as BitmapDrawable)

    // Column with verticalArrangement Top and horizontalAlignment Start so the header is top-aligned.
    Column(verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        OrganizationInfoBanner(bannerModel, theme = theme)
        OrganizationLoginHeaderImage(source = source,
            myChartBrandName = "MyChart",
            modifier = Modifier
                .height(120.dp)
                .fillMaxWidth()
                .padding(16.dp)
        )
    }

}

@Composable
@Preview(showBackground = true)
internal fun PreviewNoImageHeader() {
    val bannerModel = BannerInfoModel(bannerText = "This is a test banner", isBannerWarning = false)
    val theme = PreviewTheme

    // Column with verticalArrangement Top and horizontalAlignment Start so the header is top-aligned.
    Column(verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        OrganizationInfoBanner(bannerModel, theme = theme)
        // A null source previews how the header image renders when no image data is available.
        OrganizationLoginHeaderImage(source = null,
            myChartBrandName = "MyChart",
            modifier = Modifier
                .height(120.dp)
                .fillMaxWidth()
                .padding(16.dp)
        )
    }

}

@Composable
@Preview(showBackground = true)
internal fun PreviewWarningHeader() {
    // isOutage = true previews the outage styling of the banner, while the other previews use
    // false.
    val bannerModel = BannerInfoModel(bannerText = "This is a test banner", isBannerWarning = true)
    val theme = PreviewTheme
    val context: Context = LocalContext.current
    val drawable: Drawable? = AppCompatResources.getDrawable(context, R.drawable.mychart_header)

    val source: IImageDataSource? = LocalImageDataSource(drawable as BitmapDrawable)

    // Column with verticalArrangement Top and horizontalAlignment Start so the header is top-aligned.
    Column(verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        OrganizationInfoBanner(bannerModel, theme = theme)
        OrganizationLoginHeaderImage(source = source,
            myChartBrandName = "MyChart",
            modifier = Modifier
                .height(120.dp)
                .fillMaxWidth()
                .padding(16.dp)
        )
    }

}
