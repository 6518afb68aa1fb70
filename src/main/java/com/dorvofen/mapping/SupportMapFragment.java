package com.dorvofen.mapping;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

/**
 * Provides methods for managing the state of the google map fragment.
 */
public class SupportMapFragment extends com.google.android.gms.maps.SupportMapFragment {
  public DorvofenMap map;

  /**
   * Get a reference asynchronously to the Dorvofen map that wraps the Google Maps map.
   *
   * @param callback The callback containing the map reference.
   */
  public void getDorvofenMapAsync(final OnDorvofenMapReadyCallback callback) {
    if (map != null) {
      callback.onDorvofenMapReady(map);
    } else {
      getMapAsync(new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
          // getLifecycleActivity() returns null once the fragment is detached, so a ready callback
          // that arrives after detachment is ignored here.
          if (getActivity() == null) {
            return;
          }
          if (map == null) {
            map = new DorvofenMap(getActivity().getApplicationContext(), googleMap);
          }
          callback.onDorvofenMapReady(map);
        }
      });
    }
  }
}
