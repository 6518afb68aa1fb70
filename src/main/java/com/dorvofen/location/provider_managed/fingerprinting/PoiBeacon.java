package com.dorvofen.location.provider_managed.fingerprinting;

import com.google.android.gms.maps.model.LatLng;

/**
 * A class representing all fundamental properties to a beacon.
 */

public class PoiBeacon {
  // UUID
  public String uuid = null;
  /**
   * major and minor are left at 0 when the description cannot be split into two values.
   */
  public int major;
  public int minor;
  public boolean isPortal;
  public LatLng location;
  public int floorId;
  public String name;
  public int floorLevel;
  public float avgRSSIAtOneMeter = 0;
  public int deploymentHeight;

  public PoiBeacon() {}
}
