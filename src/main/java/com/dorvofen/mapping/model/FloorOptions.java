/*
 * Holds one floor's settings (ids, size, offsets, zoom limit, string fields, its resource and
 * point lists, and reference points) and carries them between Android components as a Parcelable.
 * Values are set either through chainable methods that each assign one field and return this, or
 * by the Parcel constructor, which reads fields in exactly the order writeToParcel writes them.
 * getBounds turns the four reference-point corners into a LatLngBounds for the map. equals and
 * hashCode compare field values, so instances with matching values can serve as map keys or set
 * members.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class FloorOptions implements Parcelable {

    public long id;
    public long buildingId;
    public long level;
    public String name;
    public double width;
    public double height;
    public String locationMapHierarchy;
    public String originalMapUrl;
    public boolean isOutdoor;
    public long offsetX;
    public long offsetY;
    /**
     * Starts as an empty list from either constructor; the chainable setter stores the caller's
     * list object itself, so later changes to that list show up here.
     */
    public List<FloorResourceOptions> resources;
    public long maxZoomLevel;
    public ReferencePointOptions referencePoints;
    public long externalId;
    public List<PointOptions> poiOptions;

    /**
     * Lists start empty so getters on a freshly built instance return empty lists rather than
     * null; scalars keep the Java defaults of 0, false and null.
     */
    public FloorOptions() {
        resources = new ArrayList<>();
        poiOptions = new ArrayList<>();
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; a Parcel carries no field
     * names, so adding, removing or reordering a field in one method without the other shifts
     * every later read onto the wrong bytes.
     */
    public FloorOptions(Parcel in) {
        id = in.readLong();
        buildingId = in.readLong();
        level = in.readLong();
        name = in.readString();
        width = in.readDouble();
        height = in.readDouble();
        locationMapHierarchy = in.readString();
        originalMapUrl = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        isOutdoor = in.readByte() != 0;
        offsetX = in.readLong();
        offsetY = in.readLong();
        resources = new ArrayList<>();
        // readTypedList fills the list just created, building each element through
        // FloorResourceOptions.CREATOR; it consumes exactly what writeTypedList wrote for
        // resources.
        in.readTypedList(resources, FloorResourceOptions.CREATOR);
        maxZoomLevel = in.readLong();
        // readValue pairs with writeValue, which records the value's type ahead of it, so a null
        // referencePoints comes back as null; the class loader lets the parcel resolve
        // ReferencePointOptions.
        referencePoints = (ReferencePointOptions) in.readValue(ReferencePointOptions.class.getClassLoader());
        externalId = in.readLong();
        poiOptions = new ArrayList<>();
        in.readTypedList(poiOptions, PointOptions.CREATOR);

    }

    public long getId() {
        return id;
    }

    /**
     * Each chainable setter assigns one field and returns this, so a floor can be built in one
     * expression such as new FloorOptions().id(3).level(1).
     */
    public FloorOptions id(long id) {
        this.id = id;
        return this;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public FloorOptions buildingId(long buildingId) {
        this.buildingId = buildingId;
        return this;
    }

    public long getLevel() {
        return level;
    }

    public FloorOptions level(long level) {
        this.level = level;
        return this;
    }

    public String getName() {
        return name;
    }

    public FloorOptions name(String name) {
        this.name = name;
        return this;
    }

    public double getWidth() {
        return width;
    }

    public FloorOptions width(double width) {
        this.width = width;
        return this;
    }

    public double getHeight() {
        return height;
    }

    public FloorOptions height(double height) {
        this.height = height;
        return this;
    }

    public String getLocationMapHierarchy() {
        return locationMapHierarchy;
    }

    public FloorOptions locationMapHierarchy(String locationMapHierarchy) {
        this.locationMapHierarchy = locationMapHierarchy;
        return this;
    }

    public String getOriginalMapUrl() {
        return originalMapUrl;
    }

    public FloorOptions originalMapUrl(String originalMapUrl) {
        this.originalMapUrl = originalMapUrl;
        return this;
    }

    public boolean isOutdoor() {
        return isOutdoor;
    }

    public FloorOptions isOutdoor(boolean isOutdoor) {
        this.isOutdoor = isOutdoor;
        return this;
    }

    public long getOffsetX() {
        return offsetX;
    }

    public FloorOptions offsetX(long offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public long getOffsetY() {
        return offsetY;
    }

    public FloorOptions offsetY(long offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public List<FloorResourceOptions> getResources() {
        return resources;
    }

    /**
     * Replaces the list rather than copying into it, so passing null leaves resources null.
     */
    public FloorOptions resources(List<FloorResourceOptions> resources) {
        this.resources = resources;
        return this;
    }

    public long getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public FloorOptions maxZoomLevel(long maxZoomLevel) {
        this.maxZoomLevel = maxZoomLevel;
        return this;
    }

    public ReferencePointOptions getReferencePoints() {
        return referencePoints;
    }

    public FloorOptions referencePoints(ReferencePointOptions referencePoints) {
        this.referencePoints = referencePoints;
        return this;
    }

    public List<PointOptions> getPoiOptions() {
        return poiOptions;
    }

    public FloorOptions poiOptions(List<PointOptions> poiOptions) {
        this.poiOptions = poiOptions;
        return this;
    }

    /**
     * Feeds all four corner points to the builder, which widens its box to contain each one, so
     * the result is the smallest latitude/longitude rectangle around the corners whatever their
     * order or rotation.
     */
    public LatLngBounds getBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (referencePoints != null) {
            builder.include(referencePoints.getBottomLeft().toLatLng());
            builder.include(referencePoints.getTopLeft().toLatLng());
            builder.include(referencePoints.getTopRight().toLatLng());
            builder.include(referencePoints.getBottomRight().toLatLng());
        }
        return builder.build();
    }

    public long getExternalId() {
        return externalId;
    }

    public FloorOptions externalId(long externalId) {
        this.externalId = externalId;
        return this;
    }

    @Override
    public String toString() {
        return "FloorOptions{" +
                "id=" + id +
                ", buildingId=" + buildingId +
                ", level=" + level +
                ", name='" + name + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", locationMapHierarchy='" + locationMapHierarchy + '\'' +
                ", originalMapUrl='" + originalMapUrl + '\'' +
                ", isOutdoor=" + isOutdoor +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", resources=" + resources +
                ", maxZoomLevel=" + maxZoomLevel +
                ", referencePoints=" + referencePoints +
                ", externalId=" + externalId +
                ", poiOption=" + poiOptions +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FloorOptions that = (FloorOptions) o;

        if (id != that.id) return false;
        if (buildingId != that.buildingId) return false;
        if (level != that.level) return false;
        if (Double.compare(that.width, width) != 0) return false;
        if (Double.compare(that.height, height) != 0) return false;
        if (isOutdoor != that.isOutdoor) return false;
        if (offsetX != that.offsetX) return false;
        if (offsetY != that.offsetY) return false;
        if (maxZoomLevel != that.maxZoomLevel) return false;
        if (externalId != that.externalId) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (locationMapHierarchy != null ? !locationMapHierarchy.equals(that.locationMapHierarchy) : that.locationMapHierarchy != null)
            return false;
        if (originalMapUrl != null ? !originalMapUrl.equals(that.originalMapUrl) : that.originalMapUrl != null)
            return false;
        if (resources != null ? !resources.equals(that.resources) : that.resources != null)
            return false;
        return referencePoints != null ? referencePoints.equals(that.referencePoints) : that.referencePoints == null;

    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XORing its high and low 32 bits: id 0x100000005 gives
        // 0x100000004, which casts to 4. Each later step multiplies the running result by 31
        // before adding the next field, and every field used here is also compared in equals, so
        // equal objects hash equally.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (buildingId ^ (buildingId >>> 32));
        result = 31 * result + (int) (level ^ (level >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        long temp;
        // doubleToLongBits matches the Double.compare used in equals, so doubles that compare
        // equal also produce the same bits here.
        temp = Double.doubleToLongBits(width);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(height);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (locationMapHierarchy != null ? locationMapHierarchy.hashCode() : 0);
        result = 31 * result + (originalMapUrl != null ? originalMapUrl.hashCode() : 0);
        result = 31 * result + (isOutdoor ? 1 : 0);
        result = 31 * result + (int) (offsetX ^ (offsetX >>> 32));
        result = 31 * result + (int) (offsetY ^ (offsetY >>> 32));
        result = 31 * result + (int) (maxZoomLevel ^ (maxZoomLevel >>> 32));
        result = 31 * result + (int) (externalId ^ (externalId >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(buildingId);
        dest.writeLong(level);
        dest.writeString(name);
        dest.writeDouble(width);
        dest.writeDouble(height);
        dest.writeString(locationMapHierarchy);
        dest.writeString(originalMapUrl);
        dest.writeByte((byte) (isOutdoor ? 1 : 0));
        dest.writeLong(offsetX);
        dest.writeLong(offsetY);
        dest.writeTypedList(resources);
        dest.writeLong(maxZoomLevel);
        dest.writeValue(referencePoints);
        dest.writeLong(externalId);
        dest.writeTypedList(poiOptions);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FloorOptions> CREATOR = new Parcelable.Creator<FloorOptions>() {
        @Override
        public FloorOptions createFromParcel(Parcel in) {
            return new FloorOptions(in);
        }

        @Override
        public FloorOptions[] newArray(int size) {
            return new FloorOptions[size];
        }
    };
}
