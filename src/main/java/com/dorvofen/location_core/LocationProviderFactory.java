/*
 * Creates a PwLocationProvider; each implementation decides which concrete provider to return.
 */
package com.dorvofen.location_core;

public interface LocationProviderFactory {
    PwLocationProvider createLocationProvider();
}
