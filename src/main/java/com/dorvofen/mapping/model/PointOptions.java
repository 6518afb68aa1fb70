/*
 * Describes one point of a building: its identity, where it sits (floor, building, level,
 * location), what is shown for it (name, texts, image and icon urls, icon scale, zoom range), its
 * exit, accessible and active flags, and a free string metadata map read by the landmark helpers.
 * Every field but the drawn marker goes through a Parcel, and equality and hashing look only at
 * the id.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

/**
 * A point of interest or route point of a floor, with fluent setters that return this so calls can
 * be chained; the public fields can also be set directly. Landmark information lives in the
 * metadata: a "landmark" entry of "true" marks a landmark, "associatedLandmark" names the id of the
 * landmark point seen from here, and "name" gives a name where the point has none.
 */
public class PointOptions implements Parcelable {

    /**
     * Android rebuilds a PointOptions from a Parcel through this creator, which hands the Parcel
     * to the constructor below.
     */
    public static final Parcelable.Creator<PointOptions> CREATOR = new Parcelable.Creator<PointOptions>() {
        @Override
        public PointOptions createFromParcel(Parcel in) {
            return new PointOptions(in);
        }

        @Override
        public PointOptions[] newArray(int size) {
            return new PointOptions[size];
        }
    };

    /**
     * Values under these keys are plain strings; isLandmark accepts "true" in any letter case.
     */
    public static final String METADATA_KEY_LANDMARK = "landmark";
    public static final String METADATA_KEY_ASSOCIATED_LANDMARK = "associatedLandmark";
    public static final String METADATA_KEY_NAME = "name";

    public long id;
    public long floorId;
    public long buildingId;
    public long level;
    public String name;
    public String description;
    public LatLng location;
    public String portalId;
    public long poiType;
    public String category;
    public String imageUrl;
    public String iconUrl;
    public String customIconImageUrl;
    public String annotation;
    public Map<String, String> metaData;
    public long zoomLevel;
    public long maxZoomLevel;
    public boolean isExit;
    public boolean isAccessible;
    public boolean isActive;
    /**
     * Starts at 1 rather than 0, so a point whose scale is never set keeps a scale of 1.
     */
    public float iconScale = 1f;
    /**
     * The marker currently drawn for this point, if any; not parcelled.
     */
    public Marker marker;

    public PointOptions() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public PointOptions(Parcel in) {
        id = in.readLong();
        floorId = in.readLong();
        buildingId = in.readLong();
        level = in.readLong();
        name = in.readString();
        description = in.readString();
        // LatLng is itself Parcelable, and a location written as null by writeParcelable is read
        // back here as null.
        location = in.readParcelable(LatLng.class.getClassLoader());
        portalId = in.readString();
        poiType = in.readLong();
        category = in.readString();
        imageUrl = in.readString();
        iconUrl = in.readString();
        customIconImageUrl = in.readString();
        annotation = in.readString();
        // The flag byte lets a null metaData come back as null instead of an empty map.
        if (in.readByte() != 0) {
            metaData = new HashMap<>();
            in.readMap(metaData, String.class.getClassLoader());
        }
        zoomLevel = in.readLong();
        maxZoomLevel = in.readLong();
        // Booleans travel as single bytes written as 1 or 0; any non-zero byte reads back as true.
        isExit = in.readByte() != 0;
        isAccessible = in.readByte() != 0;
        isActive = in.readByte() != 0;
        // The marker is never read, so a point rebuilt from a Parcel always has a null marker.
        iconScale = in.readFloat();
    }

    public long getId() {
        return id;
    }

    public PointOptions id(long id) {
        this.id = id;
        return this;
    }

    public long getFloorId() {
        return floorId;
    }

    public PointOptions floorId(long floorId) {
        this.floorId = floorId;
        return this;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public PointOptions buildingId(long buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    public long getLevel() {
        return level;
    }

    public PointOptions level(long level) {
        this.level = level;
        return this;
    }

    public String getName() {
        return name;
    }

    public PointOptions name(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public PointOptions description(String description) {
        this.description = description;
        return this;
    }

    public LatLng getLocation() {
        return location;
    }

    public PointOptions location(LatLng location) {
        this.location = location;
        return this;
    }

    public String getPortalId() {
        return portalId;
    }

    public PointOptions portalId(String portalId) {
        this.portalId = portalId;
        return this;
    }

    public long getPoiType() {
        return poiType;
    }

    public PointOptions poiType(long poiType) {
        this.poiType = poiType;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public PointOptions category(String category) {
        this.category = category;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public PointOptions imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public PointOptions iconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public String getCustomIconImageUrl() {
        return customIconImageUrl;
    }

    public PointOptions customIconImageUrl(String customIconImageUrl) {
        this.customIconImageUrl = customIconImageUrl;
        return this;
    }

    public String getAnnotation() {
        return annotation;
    }

    public PointOptions annotation(String annotation) {
        this.annotation = annotation;
        return this;
    }

    public Map<String, String> getMetaData() {
        return metaData;
    }

    /**
     * Stores the given map itself, so later changes to that map show up in the getters and the
     * landmark helpers.
     */
    public PointOptions metaData(Map<String, String> metaData) {
        this.metaData = metaData;
        return this;
    }

    public long getZoomLevel() {
        return zoomLevel;
    }

    public PointOptions zoomLevel(long zoomLevel) {
        this.zoomLevel = zoomLevel;
        return this;
    }

    public long getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public PointOptions maxZoomLevel(long maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
        return this;
    }

    public boolean isExit() {
        return isExit;
    }

    public PointOptions isExit(boolean isExit) {
        this.isExit = isExit;
        return this;
    }

    public boolean isAccessible() {
        return isAccessible;
    }

    public PointOptions isAccessible(boolean isAccessible) {
        this.isAccessible = isAccessible;
        return this;
    }

    public boolean isActive() {
        return isActive;
    }

    public PointOptions isActive(boolean isActive) {
        this.isActive = isActive;
        return this;
    }

    public float getIconScale() {
        return iconScale;
    }

    public PointOptions iconScale(float iconScale) {
        this.iconScale = iconScale;
        return this;
    }

    public Marker getMarker() {
        return marker;
    }

    public PointOptions marker(Marker marker) {
        this.marker = marker;
        return this;
    }

    /**
     * Null-safe lookup used by the landmark helpers: a point without metadata behaves as if every
     * key were missing.
     */
    private String getMetaDataValue(String key) {
        return metaData != null ? metaData.get(key) : null;
    }

    public boolean isLandmark() {
        // A missing key, a null map, or any text other than "true" in some letter case gives
        // false.
        return Boolean.parseBoolean(getMetaDataValue(METADATA_KEY_LANDMARK));
    }

    /**
     * Returns only the metadata entry, null when absent; it does not fall back to the name field.
     */
    public String getNameFromMetadata() {
        return getMetaDataValue(METADATA_KEY_NAME);
    }

    /**
     * -1 when the point names no landmark or the value is not a number.
     */
    public long getAssociatedLandmarkId() {
        String value = getMetaDataValue(METADATA_KEY_ASSOCIATED_LANDMARK);
        if (value == null) {
            return -1;
        }
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42, while "4x" or a number beyond
            // the long range throws and falls to -1.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means adding a write here and a read in the constructor at the same
        // position; one missing or misplaced entry shifts every later value.
        dest.writeLong(id);
        dest.writeLong(floorId);
        dest.writeLong(buildingId);
        dest.writeLong(level);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeParcelable(location, flags);
        dest.writeString(portalId);
        dest.writeLong(poiType);
        dest.writeString(category);
        dest.writeString(imageUrl);
        dest.writeString(iconUrl);
        dest.writeString(customIconImageUrl);
        dest.writeString(annotation);
        // writeMap is skipped when metaData is null, so the reader must check this byte before it
        // calls readMap.
        dest.writeByte((byte) (metaData != null ? 1 : 0));
        if (metaData != null) {
            dest.writeMap(metaData);
        }
        dest.writeLong(zoomLevel);
        dest.writeLong(maxZoomLevel);
        dest.writeByte((byte) (isExit ? 1 : 0));
        dest.writeByte((byte) (isAccessible ? 1 : 0));
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeFloat(iconScale);
    }

    /**
     * Points are the same point when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Only id counts, so two points with the same id but different floors or names are equal,
        // and a HashSet keeps just one of them.
        return id == ((PointOptions) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, in line with equals;
        // id 5 hashes to 5.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        // Metadata, urls, texts other than the name, and the flags are left out of this text.
        return "PointOptions{id=" + id + ", name='" + name + "', floorId=" + floorId + ", buildingId=" + buildingId
                + ", level=" + level + ", location=" + location + ", poiType=" + poiType + '}';
    }
}
