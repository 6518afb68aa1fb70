/*
 * Picks the color that represents a person and loads that person's photo, returning a local bitmap
 * right away and optionally reporting a background load to a listener. Both color methods use the
 * current server's branding theme only when the HOME_PAGE feature is available and a theme exists.
 * Otherwise they fall back to a color keyed on the account id. loadPhoto starts an ImageLoader
 * request when given a listener, then returns getLocalPhoto's result. If that request fails and
 * showInitials is set, an initials image is reported in place of the failure.
 * loadPhotoWithListener adapts an IWPPersonPhotoListener to that loader listener.
 */
package epic.mychart.android.library.general

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.UiUtil

import epic.mychart.android.library.api.interfaces.IWPPersonPhotoListener
import epic.mychart.android.library.general.theme.BrandedTheme
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.ViewUtil

object PatientPhotoLoader {

    /**
     * Uses the theme's person color chosen by colorIndex only when HOME_PAGE is available and a
     * theme is set. Otherwise the color is derived from accountId, so one account always gets the
     * same color.
     */
    fun getThemeColor(context: Context, person: MyChartPerson): Int {
        val pagePhotoThemesSupported =
            WebServer.currentServer
                ?.isFeatureAvailable(SupportedFeature.HOME_PAGE) == true

        return if (pagePhotoThemesSupported) {
            val theme = WebServer.currentServer?.getBrandingTheme()
            if (theme == null) {
                ViewUtil.getColorForKey(context, person.accountId)
            } else {
                theme.getPersonColor(context, person.colorIndex)
            }
        } else {
            ViewUtil.getColorForKey(context, person.accountId)
        }
    }

    /**
     * Differs from getThemeColor only in the themed case. It returns the theme's person text
     * color, or the deep variant of the account-keyed color when no theme is set. Without
     * HOME_PAGE it returns the plain account-keyed color.
     */
    fun getThemeColorOrDefault(context: Context, person: MyChartPerson): Int {
        val pagePhotoThemesSupported =
            WebServer.currentServer
                ?.isFeatureAvailable(SupportedFeature.HOME_PAGE) == true

        return if (pagePhotoThemesSupported) {
            val theme = WebServer.currentServer?.getBrandingTheme()
            if (theme == null) {
                BrandedTheme.toDeepColor(ViewUtil.getColorForKey(context, person.accountId))
            } else {
                theme.getPersonTextColor(context, person.colorIndex)
            }
        } else {
            ViewUtil.getColorForKey(context, person.accountId)
        }
    }

    @JvmStatic
    fun loadPhotoWithListener(
        context: Context?,
        person: MyChartPerson,
        showInitials: Boolean,
        listener: IWPPersonPhotoListener?
    ): Bitmap? {
        // The wrapper passed here is never null, so the background load always starts. A null
        // listener just makes both callbacks do nothing, and only the drawable's bitmap is passed
        // on.
        return loadPhoto(context, person, showInitials, object : IImageLoaderListener {
            override fun onImageLoadFailed(source: IImageDataSource) {
                listener?.onBitmapFailedToLoad()
            }

            override fun onImageLoaded(
                image: BitmapDrawable,
                source: IImageDataSource?
            ) {
                listener?.onBitmapLoaded(image.bitmap)
            }
        })
    }

    @JvmStatic
    fun loadPhoto(
        context: Context?,
        person: MyChartPerson,
        showInitials: Boolean,
        listener: IImageLoaderListener?
    ): Bitmap? {
        // A null context returns null before any load starts, so no callback ever fires.
        context ?: return null

        // If there is a listener, also load the image and report the result to it
        listener?.let {
            val source = PersonPhotoDataSource(
                person, person.photoBlobResourceTicket, person.photo
            )
            ImageLoader.loadImage(context, source, object : IImageLoaderListener {
                override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource?) {
                    it.onImageLoaded(image, source)
                }

                override fun onImageLoadFailed(source: IImageDataSource) {
                    // With showInitials, a failed load is reported as a success carrying a 150dp
                    // initials image built without a photo. The caller's onImageLoadFailed is then
                    // never called.
                    if (showInitials) {
                        val photoWidth = UiUtil.convertDPtoPX(context, 150f).toInt()
                        val photoWithInitials = UiUtil.getImageWithInitials(
                            context,
                            null,
                            person.getColor(context),
                            person.nickname,
                            photoWidth
                        )
                        it.onImageLoaded(BitmapDrawable(context.resources, photoWithInitials), source)
                    } else {
                        it.onImageLoadFailed(source)
                    }
                }
            })
        }

        // Returned at once, whatever the background load later reports. The listener may still
        // receive a different image afterwards.
        return getLocalPhoto(context, person, showInitials)
    }

    private fun getLocalPhoto(context: Context, person: MyChartPerson, showInitials: Boolean): Bitmap? {
        val imageDataSource = PersonPhotoDataSource(person, person.photoBlobResourceTicket,
            person.photo
        )
        val image = ImageLoader.getLocalImage(imageDataSource, WebServer.getCurrentTheme())
        // The local image, which may be null, is drawn under the person's initials at 150dp
        // converted to pixels for the device's density.
        if (showInitials) {
            val photoWidth = UiUtil.convertDPtoPX(context, 150f).toInt()
            return UiUtil.getImageWithInitials(
                context,
                image,
                person.getColor(context),
                person.nickname,
                photoWidth
            )
        }

        return image
    }
}
