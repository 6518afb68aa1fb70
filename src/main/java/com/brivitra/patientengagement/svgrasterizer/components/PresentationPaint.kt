/*
 * Turns a `PresentationAttributes` into Android `Paint` objects for fill and stroke, or an error
 * message when a colour cannot be parsed. `getPaint` builds the stroke, then the fill, then falls
 * back to a black fill when neither exists. Opacity is applied last. `paints` gives the drawable
 * paints in fill-then-stroke order.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas
import com.brivitra.patientengagement.svgrasterizer.transforms.TransformHelper

import kotlin.math.max

data class PresentationPaint(
  val fill: Paint?,
  val stroke: Paint?,
  val error: String?
) {
  /**
   * A new list is built on every access, so it contains zero, one or two paints, with fill before
   * stroke.
   */
  val paints
    get() = mutableListOf<Paint>().apply {
      fill?.let { add(it) }
      stroke?.let { add(it) }
    }

  companion object {
    /**
     * Returns (colour, null) on success, (null, error) on failure, and (null, null) for "none",
     * meaning no paint. A null or blank value gives black.
     */
    private fun getColor(attributeValue: String?): Pair<Int?, String?> {
      var color: Int? = Color.BLACK
      if (!attributeValue.isNullOrBlank()) {
        if (attributeValue == "none") {
          return Pair(null, null)
        } else if (attributeValue == "currentColor") {
          return Pair(Color.BLACK, null)
        }

        try {
          // Shorthand "#abc" is expanded digit by digit to "#aabbcc" so that `parseColor` receives
          // the six-digit form.
          if (attributeValue.length == 4 && attributeValue[0] == '#') {
            color = Color.parseColor("${attributeValue[0]}${attributeValue[1]}${attributeValue[1]}${attributeValue[2]}${attributeValue[2]}${attributeValue[3]}${attributeValue[3]}")
          } else {
            color = Color.parseColor(attributeValue)
          }
        } catch (e: Exception) {
          // couldn't parse the color
          return Pair(null, "Invalid Color: ${e.message}")
        }
      }

      return Pair(color, null)
    }

    /**
     * An invalid stroke or fill colour returns at once with only the error, so the other paint is
     * dropped as well.
     */
    fun getPaint(
      canvas: ISVGCanvas,
      viewBox: Rect,
      presentationAttributes: PresentationAttributes
    ): PresentationPaint {
      var stroke: Paint? = null
      var fill: Paint? = null

      if (!presentationAttributes.stroke.isNullOrBlank()) {
        val res = getColor(presentationAttributes.stroke)
        if (res.second != null) {
          return PresentationPaint(null, null, res.second)
        }
        res.first?.let { color ->
          val strokePaint = Paint()
          strokePaint.isAntiAlias = true
          strokePaint.color = color
          strokePaint.style = Paint.Style.STROKE
          // A missing or non-numeric width defaults to 1 before conversion through `convertXToVP`
          // with this viewBox and canvas.
          strokePaint.strokeWidth = (presentationAttributes
            .strokeWidth
            ?.toFloatOrNull() ?: 1F).let {
              TransformHelper.convertXToVP(
                x = it,
                viewBox = viewBox,
                canvas = canvas
              )
            }
          // Defaults to 4 and is clamped to at least 1, so "0.5" becomes 1.
          strokePaint.strokeMiter =
            max(1F, presentationAttributes.strokeMiterLimit?.toFloatOrNull() ?: 4F)
          // Any missing or unrecognised cap falls back to BUTT; the join below falls back to
          // MITER.
          strokePaint.strokeCap = when (presentationAttributes.strokeLineCap?.lowercase()) {
            "square" -> {
              Paint.Cap.SQUARE
            }

            "round" -> {
              Paint.Cap.ROUND
            }

            else -> {
              Paint.Cap.BUTT
            }
          }
          strokePaint.strokeJoin = when (presentationAttributes.strokeLineJoin?.lowercase()) {
            "bevel" -> {
              Paint.Join.BEVEL
            }

            "round" -> {
              Paint.Join.ROUND
            }

            else -> {
              Paint.Join.MITER
            }
          }
          stroke = strokePaint
        }
      }
      if (!presentationAttributes.fill.isNullOrBlank()) {
        val res = getColor(presentationAttributes.fill)
        if (res.second != null) {
          return PresentationPaint(null, null, res.second)
        }
        res.first?.let { color ->
          val fillPaint = Paint()
          fillPaint.isAntiAlias = true
          fillPaint.color = color
          fillPaint.style = Paint.Style.FILL
          fill = fillPaint
        }
      }
      // A stroke of "none" with no fill still gets a black fill; only an explicit fill of "none"
      // leaves both paints null.
      if (stroke == null && fill == null) {
        if (presentationAttributes.fill?.lowercase() != "none") {
          val defaultFillPaint = Paint()
          defaultFillPaint.isAntiAlias = true
          defaultFillPaint.color = Color.BLACK
          defaultFillPaint.style = Paint.Style.FILL
          fill = defaultFillPaint
        }
      }

      if (!presentationAttributes.opacity.isNullOrBlank()) {
        // "0.5" gives 127 (127.5 truncated), and an unparseable value gives 255. This alpha
        // replaces any alpha carried by the colour.
        val opacity = ((presentationAttributes.opacity?.toFloatOrNull() ?: 1F) * 255).toInt()
            .coerceIn(0, 255)
        stroke?.let { it.alpha = opacity }
        fill?.let { it.alpha = opacity }
      }

      // Runs after opacity and overwrites the fill alpha instead of multiplying: opacity 0.5 with
      // fill-opacity 0.8 leaves the fill at 204.
      if (!presentationAttributes.fillOpacity.isNullOrBlank()) {
        val fillOpacity =
          ((presentationAttributes.fillOpacity?.toFloatOrNull() ?: 1F) * 255).toInt()
            .coerceIn(0, 255)
        fill?.let { it.alpha = fillOpacity }
      }

      return PresentationPaint(fill, stroke, null)
    }
  }
}
