package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

internal class PolygonComponent(id: String?, pointsText: String, attributes: PresentationAttributes) :
    PresentationAttributeSVGComponent(id, attributes) {

    val points: MutableList<kotlin.Pair<Float, Float>> = mutableListOf()

    init {
        // Points are split on any run of whitespace or commas, so mixed "1,2 3,4" gives one
        // number per item.
        var delimiter = ' '
        var items = pointsText.split(Regex("[\\s,]+")).filter { it.isNotEmpty() }
        if (items.size == 1) {
            delimiter = ','
            items = pointsText.split(delimiter)
        }

        // Unparseable values become 0; a trailing unpaired item is ignored.
        for (i in 0 until items.size - 1 step 2) {
            points.add(kotlin.Pair(items[i].toFloatOrNull() ?: 0f, items[i + 1].toFloatOrNull() ?: 0f))
        }
    }

    override val drawPath: kotlin.Pair<Path?, String?> get() {

        if (points.isEmpty()) {
            return kotlin.Pair(null, "Missing property")
        }

        val path = Path()
        path.moveTo(points.first().first, points.first().second)

        for (i in 1 until points.size) {
            path.lineTo(points[i].first, points[i].second)
        }

        // Closing joins the last point back to the first, which is what distinguishes a polygon
        // from a polyline.
        path.close()

        return kotlin.Pair(path, null)
    }
}
