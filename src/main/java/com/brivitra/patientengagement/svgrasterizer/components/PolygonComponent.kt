package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

internal class PolygonComponent(id: String?, pointsText: String, attributes: PresentationAttributes) :
    PresentationAttributeSVGComponent(id, attributes) {

    val points: MutableList<kotlin.Pair<Float, Float>> = mutableListOf()

    init {
        // Points are split on spaces; only if that gives a single item are commas tried, so mixed
        // "1,2 3,4" is split on spaces and each "1,2" fails to parse.
        var delimiter = ' '
        var items = pointsText.split(delimiter)
        if (items.size == 1) {
            delimiter = ','
            items = pointsText.split(delimiter)
        }

        // Unparseable values become 0; an odd item count makes items[i + 1] go out of range.
        for (i in items.indices step 2) {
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
