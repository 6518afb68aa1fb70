/*
 * Builds and refreshes a Point's map marker on the main dispatcher. If IconManager supplies a
 * usable custom bitmap, it hands Point.updateMarker plain icon options, plus labeled options from
 * IconGenerator when the point has a name. If there is no bitmap, it starts a Picasso load from
 * the point's icon URL instead. Each call ends with maybeShowMarker.
 */
package com.dorvofen.mapping.model

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.dorvofen.mapping.R
import com.dorvofen.mapping.internal.icons.IconManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PoiHelper(private val iconManager: IconManager) {

    /**
     * Each setVisible call launches one coroutine here, so marker and Picasso calls run on the
     * main thread.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main)

    /**
     * Uses the system display density, so 24dp at density 2.0 gives 48px and at 1.5 gives 36px,
     * with fractions truncated.
     */
    private fun pxFromDp(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    fun setVisible(context: Context, point: Point) {
        mainScope.launch {
            val customIconBitmap: Bitmap? = iconManager.getCustomIcon(point.pointOptions)
            // A recycled but non-null bitmap skips this block and also the URL load below, leaving
            // only maybeShowMarker.
            if (customIconBitmap != null && !customIconBitmap.isRecycled) {

                // This stays null for an unnamed point, so updateMarker then receives only the
                // plain icon options.
                var markerOptions: MarkerOptions? = null
                if (point.name != null) {
                    val iconGeneratorBitmap = IconGenerator.makeIcon(
                        context,
                        point.name,
                        customIconBitmap
                    )
                    markerOptions = MarkerOptions().position(point.location)
                        .anchor(ANCHOR, ANCHOR)
                        .title(point.name)
                        .icon(BitmapDescriptorFactory.fromBitmap(iconGeneratorBitmap.bitmap))
                }

                point.updateMarker(
                    MarkerOptions().position(point.location)
                        .anchor(ANCHOR, ANCHOR)
                        .title(point.name)
                        .icon(BitmapDescriptorFactory.fromBitmap(customIconBitmap)),
                    markerOptions
                )
            }

            /*
             * Without a custom icon bitmap, load the icon from its URL, showing the default icon meanwhile.
             */
            point.customIconImageUrl?.let { customIconImageUrl ->
                if (customIconBitmap == null) {
                    if (customIconImageUrl.isNotEmpty()) {
                        // Stored on the point because Picasso keeps only a weak reference to its
                        // targets.
                        point.customTarget = point.newMarkerTarget()
                        // Both dimensions use the same dp value, so the loaded icon is square.
                        val iconDimenPx = pxFromDp(ICON_DIMENSIONS_DP)
                        Point.getPoiPicasso(context)
                            .load(customIconImageUrl)
                            .resize(iconDimenPx, pxFromDp(ICON_DIMENSIONS_DP))
                            .placeholder(R.drawable.pw__mapping__default_poi_ic)
                            .into(point.customTarget)
                    }
                }
            }

            // This runs in every case, even when the URL load has only just started.
            point.maybeShowMarker()
        }
    }

    companion object {
        const val ICON_DIMENSIONS_DP = 24
        /**
         * 0.5 on both axes centers the icon on the point's location.
         */
        const val ANCHOR = 0.5f
    }
}
