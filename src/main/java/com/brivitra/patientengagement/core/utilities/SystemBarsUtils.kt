package com.brivitra.patientengagement.core.utilities

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.View
import android.view.Window
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.appcompat.app.ActionBar
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

/**
 * Helpers for drawing behind the system bars: system bar colors, and padding views and
 * composables by the system bar and display cutout insets.
 */
object SystemBarsUtils {

    /**
     * Apps targeting Android 15 are drawn edge to edge, behind the system bars.
     */
    @JvmStatic
    fun isEdgeToEdgeEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM

    /**
     * Colors the status and navigation bars and picks light or dark bar icons to match.
     */
    @JvmStatic
    fun applyColorToSystemBars(activity: Activity, color: Int) {
        applyColorToWindow(activity.window, color)
    }

    /**
     * Colors the system bars with the status bar tint of the theme; nothing changes without a theme.
     */
    @JvmStatic
    fun applyThemeToSystemBars(activity: Activity, theme: IPETheme?) {
        theme ?: return
        applyColorToSystemBars(activity, theme.getBrandedColor(activity, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR))
    }

    @Composable
    fun ApplyColorToSystemBars(color: Color) {
        val view = LocalView.current
        SideEffect {
            view.context.findActivity()?.let { applyColorToWindow(it.window, color.toArgb()) }
        }
    }

    @Composable
    fun ApplyThemeToSystemBars() {
        ApplyColorToSystemBars(PEThemeProvider.currentTheme.getBrandedColor(IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR))
    }

    /**
     * Lets the image drawn behind the status bar show through it, with bar icons light or dark
     * to stand out against the top of the image.
     */
    @Suppress("DEPRECATION")
    @Composable
    fun ApplyImageBackgroundToStatusBar(image: ImageBitmap) {
        val view = LocalView.current
        SideEffect {
            val window = view.context.findActivity()?.window ?: return@SideEffect
            val bitmap = image.asAndroidBitmap()
            val topRow = android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, 1)
            val pixels = IntArray(topRow.width).also { topRow.getPixels(it, 0, topRow.width, 0, 0, topRow.width, 1) }
            val average = android.graphics.Color.rgb(
                pixels.sumOf { android.graphics.Color.red(it) } / pixels.size,
                pixels.sumOf { android.graphics.Color.green(it) } / pixels.size,
                pixels.sumOf { android.graphics.Color.blue(it) } / pixels.size
            )
            window.statusBarColor = android.graphics.Color.TRANSPARENT
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
                ColorUtils.calculateLuminance(average) > 0.5
        }
    }

    /**
     * Gives a view standing in for the status bar the status bar's height, in the theme's status
     * bar tint.
     */
    @JvmStatic
    fun configureEdgeToEdgeForPseudoStatusBar(context: Context, pseudoStatusBar: View, theme: IPETheme?) {
        theme?.let { pseudoStatusBar.setBackgroundColor(it.getBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)) }
        ViewCompat.setOnApplyWindowInsetsListener(pseudoStatusBar) { view, insets ->
            view.layoutParams = view.layoutParams?.apply { height = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top }
            insets
        }
        ViewCompat.requestApplyInsets(pseudoStatusBar)
    }

    /**
     * Sets up an activity's views to be drawn edge to edge: the status bar spacer takes the status
     * bar's height (in the theme's status bar tint), the action bar spacer the action bar's, the app
     * bar and main layout are padded at their sides and the last view at its bottom, by the system
     * bar insets. Does nothing unless the app is drawn edge to edge.
     */
    @JvmStatic
    @JvmOverloads
    fun configureEdgeToEdge(
        activity: Activity,
        statusBarSpacer: View?,
        actionBarSpacer: View?,
        appBarLayout: View?,
        coordinatorLayout: View?,
        navigationBarSpacer: View?,
        theme: IPETheme? = null,
        actionBar: ActionBar? = null
    ) {
        if (!isEdgeToEdgeEnabled()) {
            return
        }
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        theme?.let { statusBarSpacer?.setBackgroundColor(it.getBrandedColor(activity, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)) }
        ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { _, insets ->
            val bars = insets.getInsets(insetTypes(listOf(SystemInsetsType.System, SystemInsetsType.DisplayCutOut)))
            statusBarSpacer?.let { it.layoutParams = it.layoutParams?.apply { height = bars.top } }
            if (actionBar != null && actionBarSpacer != null) {
                actionBarSpacer.layoutParams = actionBarSpacer.layoutParams?.apply { height = if (actionBar.isShowing) actionBar.height else 0 }
            }
            appBarLayout?.let { applyInsetPadding(it, insets, true, false, true, false, listOf(SystemInsetsType.System, SystemInsetsType.DisplayCutOut)) }
            coordinatorLayout?.let { applyInsetPadding(it, insets, true, false, true, false, listOf(SystemInsetsType.System, SystemInsetsType.DisplayCutOut)) }
            navigationBarSpacer?.let { applyInsetPadding(it, insets, false, false, false, true, listOf(SystemInsetsType.System)) }
            insets
        }
        ViewCompat.requestApplyInsets(activity.window.decorView)
    }

    @Suppress("DEPRECATION")
    private fun applyColorToWindow(window: Window, color: Int) {
        window.statusBarColor = color
        window.navigationBarColor = color
        val isLight = ColorUtils.calculateLuminance(color) > 0.5
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = isLight
            isAppearanceLightNavigationBars = isLight
        }
    }

    private fun Context.findActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }

    private fun insetTypes(types: List<SystemInsetsType>): Int = types.fold(0) { mask, type ->
        mask or when (type) {
            SystemInsetsType.System -> WindowInsetsCompat.Type.systemBars()
            SystemInsetsType.DisplayCutOut -> WindowInsetsCompat.Type.displayCutout()
        }
    }

    /**
     * Pads the view by the insets of the given types on the chosen sides whenever the window
     * insets change; does nothing unless the app is drawn edge to edge.
     */
    @JvmStatic
    fun applyEdgeToEdgePadding(view: View, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean, types: List<SystemInsetsType>) {
        if (!isEdgeToEdgeEnabled()) {
            return
        }
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            applyInsetPadding(v, insets, left, top, right, bottom, types)
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }

    /**
     * Pads the view on every side by the system bar insets.
     */
    @JvmStatic
    fun applyEdgeToEdgePaddingAll(view: View) {
        applyEdgeToEdgePadding(view, true, true, true, true, listOf(SystemInsetsType.System))
    }

    /**
     * Pads the view by the given insets of the given types on the chosen sides.
     */
    @JvmStatic
    fun applyInsetPadding(view: View, insets: WindowInsetsCompat, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean, types: List<SystemInsetsType>) {
        val bars = insets.getInsets(insetTypes(types))
        view.setPadding(
            if (left) bars.left else 0,
            if (top) bars.top else 0,
            if (right) bars.right else 0,
            if (bottom) bars.bottom else 0
        )
    }

    /**
     * The system bar and cutout insets of the view's window on the chosen sides, in dp.
     */
    @JvmStatic
    fun getCustomWindowInsetPadding(view: View, density: Density, left: Boolean, top: Boolean, right: Boolean, bottom: Boolean): PaddingValues {
        val insets = ViewCompat.getRootWindowInsets(view)
            ?.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            ?: return PaddingValues(0.dp)
        return with(density) {
            PaddingValues(
                start = if (left) insets.left.toDp() else 0.dp,
                top = if (top) insets.top.toDp() else 0.dp,
                end = if (right) insets.right.toDp() else 0.dp,
                bottom = if (bottom) insets.bottom.toDp() else 0.dp
            )
        }
    }

    /**
     * Reports to [view2InsetsUpdated] the system bar and cutout insets of the view's window on the
     * chosen sides, in dp, once the content is composed; the caller pads by them. The modifier is
     * returned as it is.
     */
    @Composable
    fun Modifier.addCustomWindowInsetPadding(
        view: View,
        density: Density,
        applyStartInsets: Boolean = false,
        applyTopInsets: Boolean = false,
        applyEndInsets: Boolean = false,
        applyBottomInsets: Boolean = false,
        view2InsetsUpdated: (PaddingValues) -> Unit
    ): Modifier {
        LaunchedEffect(
            view, applyStartInsets, applyTopInsets, applyEndInsets, applyBottomInsets,
            block = SystemBarsUtilsInsetPaddingBlock(
                view2InsetsUpdated, view, density, applyStartInsets, applyTopInsets, applyEndInsets, applyBottomInsets
            )
        )
        return this
    }

    /**
     * The same for a bar: the top inset, and the start and end ones, are reported when asked for;
     * forceTopPadding asks for the top one too.
     */
    @Composable
    fun addCustomWindowInsetPadding(
        modifier: Modifier,
        view: View,
        density: Density,
        applyTopPadding: Boolean = false,
        applyStartEndPadding: Boolean = false,
        forceTopPadding: Boolean = false,
        onUpdatePaddingValues: (PaddingValues) -> Unit
    ): Modifier = modifier.addCustomWindowInsetPadding(
        view = view,
        density = density,
        applyStartInsets = applyStartEndPadding,
        applyTopInsets = applyTopPadding || forceTopPadding,
        applyEndInsets = applyStartEndPadding,
        view2InsetsUpdated = onUpdatePaddingValues
    )

    /**
     * Pads the modifier by the system bar and cutout insets on the chosen sides when the app is
     * drawn edge to edge. The given window insets win over those of the current view.
     */
    @Composable
    fun Modifier.addEdgeToEdgePadding(
        windowInsets: WindowInsetsCompat?,
        applyLeft: Boolean = true,
        applyTop: Boolean = true,
        applyRight: Boolean = true,
        applyBottom: Boolean = true
    ): Modifier {
        if (!isEdgeToEdgeEnabled()) {
            return this
        }
        val density = LocalDensity.current
        val insets = windowInsets?.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            ?: return padding(getCustomWindowInsetPadding(LocalView.current, density, applyLeft, applyTop, applyRight, applyBottom))
        return with(density) {
            padding(
                start = if (applyLeft) insets.left.toDp() else 0.dp,
                top = if (applyTop) insets.top.toDp() else 0.dp,
                end = if (applyRight) insets.right.toDp() else 0.dp,
                bottom = if (applyBottom) insets.bottom.toDp() else 0.dp
            )
        }
    }

    @Composable
    fun Modifier.addEdgeToEdgePadding(
        start: Boolean = true,
        top: Boolean = true,
        end: Boolean = true,
        bottom: Boolean = true
    ): Modifier = addEdgeToEdgePadding(null, start, top, end, bottom)

    @Composable
    fun addEdgeToEdgePadding(
        modifier: Modifier,
        windowInsets: WindowInsetsCompat?,
        withStart: Boolean,
        withTop: Boolean,
        withEnd: Boolean,
        withBottom: Boolean
    ): Modifier = modifier.addEdgeToEdgePadding(windowInsets, withStart, withTop, withEnd, withBottom)

    @Composable
    fun addEdgeToEdgePaddingTop(modifier: Modifier, windowInsets: WindowInsetsCompat?): Modifier =
        modifier.addEdgeToEdgePadding(windowInsets, applyLeft = false, applyTop = true, applyRight = false, applyBottom = false)

    @Composable
    fun addEdgeToEdgePaddingBottom(modifier: Modifier, windowInsets: WindowInsetsCompat?): Modifier =
        modifier.addEdgeToEdgePadding(windowInsets, applyLeft = false, applyTop = false, applyRight = false, applyBottom = true)
}
