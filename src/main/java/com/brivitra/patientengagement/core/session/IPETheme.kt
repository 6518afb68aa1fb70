package com.brivitra.patientengagement.core.session

import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.ColorInt
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle
import com.brivitra.patientengagement.core.session.theme.styles.InteractiveCardStyle
import com.brivitra.patientengagement.core.session.theme.styles.RegularCardStyle

/**
 * Interface for themes. Provides hooks that hold branded colors and such. If supplying your own Theme, you may implement this interface.
 */
interface IPETheme {
    /**
     * Declaration order sets each constant's ordinal, so inserting or reordering entries changes
     * ordinal() and any values derived from it; add new colors at the end if ordinals are stored
     * or compared.
     */
    enum class BrandedColor {
        UNKNOWN,
        PERSON_COLOR_1,
        PERSON_COLOR_2,
        PERSON_COLOR_3,
        PERSON_COLOR_4,
        PERSON_COLOR_5,
        PERSON_COLOR_6,
        PERSON_COLOR_7,
        PERSON_TEXT_COLOR_1,
        PERSON_TEXT_COLOR_2,
        PERSON_TEXT_COLOR_3,
        PERSON_TEXT_COLOR_4,
        PERSON_TEXT_COLOR_5,
        PERSON_TEXT_COLOR_6,
        PERSON_TEXT_COLOR_7,
        BACKGROUND_COLOR,
        BAR_BUTTON_COLOR,
        BAR_TINT_COLOR,
        BAR_TEXT_COLOR,
        HEADER_BACKGROUND_COLOR,
        LEGACY_HEADER_BACKGROUND_COLOR,
        HEADER_TEXT_COLOR,
        INCONCLUSIVE_BUTTON_COLOR,
        INFORMATIONAL_BACKGROUND_COLOR,
        LINK_COLOR,
        LOGIN_BUTTON_COLOR,
        LOGIN_BUTTON_TEXT_COLOR,
        NEGATIVE_BACKGROUND_COLOR,
        NEGATIVE_BUTTON_COLOR,
        NEGATIVE_BUTTON_TEXT_COLOR,
        NEGATIVE_TEXT_COLOR,
        NEUTRAL_BUTTON_COLOR,
        NEUTRAL_BUTTON_TEXT_COLOR,
        POSITIVE_BACKGROUND_COLOR,
        POSITIVE_BUTTON_COLOR,
        POSITIVE_BUTTON_TEXT_COLOR,
        POSITIVE_TEXT_COLOR,
        SIGNUP_BUTTON_COLOR,
        SIGNUP_BUTTON_TEXT_COLOR,
        STATUS_BAR_TINT_COLOR,
        TAB_BAR_SELECTED_ITEM_COLOR,
        TINT_COLOR,
        UNREAD_INDICATOR_COLOR,
        UNREAD_INDICATOR_DOT_COLOR,
        WARNING_BACKGROUND_COLOR,
        POSITIVE_SEMANTIC_COLOR,
        NEGATIVE_SEMANTIC_COLOR
    }

    /**
     * Gets the URL location of the background image that should be used. Will be null if there is no background image available.
     *
     * @return the URL of the background image or null if no background is used for this theme.
     */
    fun getBackgroundImageUrl(): String?

    /**
     * Gets a branded color of a specified type
     *
     * @param context A [Context] to be used to fetched the color int
     * @param color  The branded color to get
     * @return The color int value for the branded color.
     */
    @ColorInt
    fun getBrandedColor(context: Context?, color: BrandedColor): Int

    /**
     * Gets a branded color of a specified type.
     *
     * @param color The branded color to get.
     * @return The color for the branded color.
     */
    @Composable
    fun getBrandedColor(color: BrandedColor): Color {
        // LocalContext must be read inside composition, which is why this overload is @Composable
        // and forwards to the Context-based variant.
        val context = LocalContext.current
        // The Context-based variant returns an ARGB @ColorInt, which Color(Int) unpacks into a
        // Compose Color.
        return Color(getBrandedColor(context, color))
    }

    /**
     * Check if the theme requests keeping the to do state disabled.
     *
     * @param context   The context to be used to load strings
     * @return a [Boolean]
     */
    fun shouldTurnOffToDoTheme(context: Context?): Boolean

    /**
     * Gets the text style for the specified font ramp.
     *
     * @param fontRamp  The font ramp that the text style is for.
     * @return The text style with this theme's settings.
     */
    fun getTextStyle(fontRamp: FontRamp): ITextStyle {
        // Text styles resolve colors lazily through this provider, so a theme only has to
        // implement getBrandedColor(context, color) to brand its text.
        val colorProvider = getColorProviderHelper()
        return fontRamp.getDefaultStyle(colorProvider)
    }

    /**
     * Returns a color provider that can be used internally.
     *
     * @return A color provider
     */
    private fun getColorProviderHelper(): IBrandedColorProvider {
        // A new provider object is created on every getTextStyle call; it holds no state of its
        // own and always delegates back to this theme.
        return object : IBrandedColorProvider {
            /**
             * The return type is nullable to fit IBrandedColorProvider, but this delegate always
             * returns the theme's Int.
             */
            override fun getBrandedColor(color: BrandedColor): Int? {
                // If the theme doesn't use the appcontext, you can pass null in if you have to.
                @Suppress("DEPRECATION")
                return this@IPETheme.getBrandedColor(
                    ComponentAPIProvider.getComponentAPIProvider()
                        .get(
                            ComponentAPIKey.Application,
                            IApplicationComponentAPI::class.java
                        )?.getAppContext(), color
                )
            }
        }
    }

    /**
     * Gets a card style for this theme.
     *
     * @return The card style for this theme.
     */
    fun getCardStyle(): ICardStyle {
        // By default every call returns a fresh RegularCardStyle; themes override this to supply
        // branded card styling.
        return RegularCardStyle()
    }

    /**
     * Gets an interactive card style for this theme.
     *
     * @return The interactive card style for this theme.
     */
    fun getInteractiveCardStyle(): ICardStyle {
        // Same default pattern as getCardStyle: every call returns a new InteractiveCardStyle
        // unless a theme overrides it.
        return InteractiveCardStyle()
    }

    /**
     * This function is intended for fetching images for theme purposes. Note that this will fetch the image from a remote location based on the key, as opposed to a local one. For fetching
     * images from a known local location, see [getImageForKeyFromLocal]
     *
     * @param key      The image key to use for fetching the desired image.
     * @param listener A [ImageLoader.ILoadingListener] to pass back the image when loaded.
     */
    fun getImageForKey(key: String?, listener: ImageLoader.ILoadingListener) {
        // If a particular theme can fetch images provide an implementation
        // here for fetching them
        listener.onFailure()
    }

    /**
     * This function is intended for fetching images for theme purposes. Note that this will fetch the image from a local location based on the key, as opposed to a remote one. For fetching
     * images from a remote location asynchronously, see [getImageForKey]
     *
     * @param key   The image key to use for fetching the desired image. Set to null if you want to load a default icon.
     * @return The image, if it exists.
     */
    fun getImageForKeyFromLocal(key: String?): Bitmap? {
        // If a particular theme can fetch images provide an implementation
        // here for fetching them.
        return null
    }

    /**
     * Gets the name of the theme for the current organization.
     *
     * @return The theme name.
     */
    fun currentThemeName(): String? {
        // Null means the theme has no name; themes that support named remote themes override this.
        return null
    }

    /**
     * Updates a theme with it's corresponding theme name.
     * @param themeName The theme name.
     */
    fun updateCurrentThemeName(themeName: String) {
        // No-op by default, so currentThemeName() keeps returning null unless both methods are
        // overridden together.
        return
    }

    /**
     * Gets the names of default remote themes available.
     *
     * @return The names of default themes that are top level on the application.
     */
    fun getAvailableThemeNames(): List<String> {
        // An empty list means there are no selectable remote themes for this theme.
        return emptyList()
    }
}
