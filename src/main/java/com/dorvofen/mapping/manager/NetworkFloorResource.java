/*
 * NetworkFloorResource is a plain record of one floor resource: its ids, timestamps, PDF and SVG
 * URLs, and zoom level.
 */
package com.dorvofen.mapping.manager;

import androidx.annotation.Keep;

@Keep
public class NetworkFloorResource {
    public long externalId;
    public long id;
    public long floorId;
    public String createdAt;
    public String updatedAt;
    public String pdfUrl;
    public String svgUrl;
    public String svgResolved;
    public long zoomLevel;
}
