/*
 * NetworkPoiType is a plain record pairing a POI type id with its description.
 */
package com.dorvofen.mapping.manager;

import androidx.annotation.Keep;

@Keep
public class NetworkPoiType {
    public long id;
    public String description;
}
