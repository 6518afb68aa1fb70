/*
 * Builds a rounded-rectangle path from position, size and corner radii. When width or height is
 * absent it returns the error "Missing property" instead of a path.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path
import android.graphics.RectF

class RectComponent(
  name: String?,
  val x: Float,
  val y: Float,
  val width: Float?,
  val height: Float?,
  val rx: Float,
  val ry: Float,
  attributes: PresentationAttributes
) : PresentationAttributeSVGComponent(name, attributes) {
  /**
   * A new path is built on every access.
   */
  override val drawPath: Pair<Path?, String?> get() {
    if (width == null || height == null) return Pair(null, "Missing property")

    val rect = RectF(x, y, x + width, y + height)
    val path = Path()
    path.addRoundRect(rect, rx, ry, Path.Direction.CW)
    return Pair(path, null)
  }
}
