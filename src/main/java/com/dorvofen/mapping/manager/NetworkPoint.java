/*
 * NetworkPoint holds one point record: location, floor and building ids, display text, flags,
 * metadata and planar x/y. Its identity is the id alone: equals and hashCode compare nothing else,
 * so records with the same id match in sets and maps.
 */
package com.dorvofen.mapping.manager;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class NetworkPoint {
    public NetworkLocation location;
    public String portalId;
    public String imageUrl;
    public long externalId;
    public long id;
    public long floorId;
    public long level;
    public String description;
    public String name;
    public long zoomLevel;
    public String annotation;
    public Map<String, String> metaData;
    public long buildingId;
    public boolean isExit;
    public boolean isActive;
    public boolean isAccessible;
    public String category;
    public String customIconImageUrl;
    public long poiType;
    public double x;
    public double y;
    public long maxZoomLevel;
    public String updatedAt;
    public String createdAt;

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // instanceof lets a subclass instance equal a NetworkPoint with the same id.
        if (!(o instanceof NetworkPoint))
            return false;

        return id == ((NetworkPoint) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int in the same way as Long.hashCode; for example, id 5
        // hashes to 5.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // The output leaves out annotation, customIconImageUrl, createdAt and updatedAt.
        return "NetworkPoint{" +
                "location=" + location +
                ", portalId='" + portalId + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", externalId=" + externalId +
                ", id=" + id +
                ", floorId=" + floorId +
                ", level=" + level +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", zoomLevel=" + zoomLevel +
                ", metaData=" + metaData +
                ", buildingId=" + buildingId +
                ", isExit=" + isExit +
                ", isActive=" + isActive +
                ", isAccessible=" + isAccessible +
                ", category='" + category + '\'' +
                ", poiType=" + poiType +
                ", x=" + x +
                ", y=" + y +
                ", maxZoomLevel=" + maxZoomLevel +
                '}';
    }
}
