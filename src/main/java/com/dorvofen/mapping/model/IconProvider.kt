package com.dorvofen.mapping.model

import android.graphics.Bitmap

/**
 * Provides a custom icon bitmap to customize graphics for a view icon that represents the current
 * [PointOptions]' [PointOptions.annotationId].
 *
 */
public interface IconProvider {

  /**
   * Provide a custom bitmap to override default point representation.
   *
   * @param pointOptions The point option marker representation.
   */
  public fun getImage(pointOptions: PointOptions): Bitmap?
}
