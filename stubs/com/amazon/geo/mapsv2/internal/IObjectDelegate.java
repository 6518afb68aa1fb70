/*
 * Stand-in for the Amazon Maps API v2 (com.amazon.geo.mapsv2), which no registry serves: only the
 * public members the app calls, keeping the state they set. No map is rendered.
 */
package com.amazon.geo.mapsv2.internal;

/**
 * A delegate object of the map library; its wrapper is the public object made for it, if any.
 */
public interface IObjectDelegate {
    Object getWrapper();
}
