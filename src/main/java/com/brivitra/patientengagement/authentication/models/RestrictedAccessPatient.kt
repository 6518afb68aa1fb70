/*
 * Supplies the photo, colors and index of the patient in a restricted-access session, building on
 * MyChartPatient. Both colors are chosen from the theme held by RestrictedAccessSession using the
 * inherited colorIndex, with fixed fallback colors when no theme is set. When no photo exists, the
 * photo path can draw an initials image in the patient color. It caches that image in the photo
 * field, passes it to the listener and also returns it.
 */
package com.brivitra.patientengagement.authentication.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import androidx.annotation.ColorInt
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * Subclass of MyChartPatient that uses the theme of the restricted-access session
 */
class RestrictedAccessPatient : MyChartPatient(), IPEPatientIndex {

    override fun getPhoto(context: Context?, createInitialsPhoto: Boolean, listener: IImageLoaderListener?): Bitmap? {
        // Without a context nothing can be drawn or wrapped, so the listener is not called and
        // photo stays unchanged.
        if (context == null) return null

        if (photo == null && createInitialsPhoto) {
            // 150 dp is converted to pixels for the screen density, and that value is both the
            // width and the height of the square initials image.
            val widthHeight = UiUtil.convertDPtoPX(context, 150f).toInt()
            // Storing the result in photo means later calls return it without drawing again.
            photo = UiUtil.getImageWithInitials(context, photo, getColor(context), nickname, widthHeight)
        }

        // The listener is called synchronously, even when photo stays null because
        // createInitialsPhoto was false.
        listener?.onImageLoaded(BitmapDrawable(context.resources, photo), null)

        return photo
    }

    override fun getPhoto(context: Context?, listener: IImageLoaderListener?): Bitmap? {
        // This overload always requests an initials image when no photo exists.
        return getPhoto(context, true, listener)
    }

    @ColorInt
    override fun getColor(context: Context): Int {
        // Without a session theme, every patient gets the same fixed color whatever its
        // colorIndex.
        val theme = RestrictedAccessSession.theme ?: return Color.parseColor("#258cdb")

        val brandedColor: IPETheme.BrandedColor
        // Indexes 2 to 7 select the matching person color. Index 1 and any other value, such as 0
        // or 9, fall back to PERSON_COLOR_1.
        when (colorIndex) {
            2 -> brandedColor = IPETheme.BrandedColor.PERSON_COLOR_2
            3 -> brandedColor = IPETheme.BrandedColor.PERSON_COLOR_3
            4 -> brandedColor = IPETheme.BrandedColor.PERSON_COLOR_4
            5 -> brandedColor = IPETheme.BrandedColor.PERSON_COLOR_5
            6 -> brandedColor = IPETheme.BrandedColor.PERSON_COLOR_6
            7 -> brandedColor = IPETheme.BrandedColor.PERSON_COLOR_7
            else -> brandedColor = IPETheme.BrandedColor.PERSON_COLOR_1
        }

        return theme.getBrandedColor(context, brandedColor)
    }

    @ColorInt
    override fun getTextColor(context: Context): Int {
        // This follows the same index mapping as getColor, but uses the text color set and its own
        // fixed fallback.
        val theme = RestrictedAccessSession.theme ?: return Color.parseColor("#3a9be5")

        val brandedColor: IPETheme.BrandedColor
        when (colorIndex) {
            2 -> brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_2
            3 -> brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_3
            4 -> brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_4
            5 -> brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_5
            6 -> brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_6
            7 -> brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_7
            else -> brandedColor = IPETheme.BrandedColor.PERSON_TEXT_COLOR_1
        }

        return theme.getBrandedColor(context, brandedColor)
    }

    /**
     * The result is 0 only while the session user exists and is a patient. Otherwise it is -1,
     * including when no session user is set.
     */
    override fun getPatientIndex(): Int {
        val user = RestrictedAccessSession.user
        return if (user != null && user.isPatient) {
            0
        } else -1
    }
}
