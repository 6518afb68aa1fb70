package com.dorvofen.mapping;

/**
 * Callback interface that will be invoked once the Google Map is fully initialized
 */
public interface OnDorvofenMapReadyCallback {

  /**
   * Called when the map is ready to be used.
   *
   * @param map The DorvofenMap that provides properties and methods beyond GoogleMap
   */
  void onDorvofenMapReady(DorvofenMap map);
}
