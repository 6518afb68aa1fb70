/*
 * Holds one floor resource (its id, owning floor id, PDF and SVG strings, zoom level, creation and
 * update strings and external id) and passes it through Android Parcels, including as an element
 * of the FloorOptions resources list. Most fields have a getter and a chainable setter that
 * returns this. createdAt and updateAt have only getters, so they are filled through the public
 * fields or by reading a Parcel. equals and hashCode cover all nine fields.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FloorResourceOptions implements Parcelable {
    public long id;
    public long floorId;
    public String pdfUrl;
    public String svgUrl;
    public String svgResolved;
    public long zoomLevel;
    public String createdAt;
    public String updateAt;
    public long externalId;

    /**
     * Leaves every field at its Java default: 0 for the longs and null for the strings.
     */
    public FloorResourceOptions() {
    }

    public long getId() {
        return id;
    }

    /**
     * Chainable: assigns the field and returns this, like the other setters here.
     */
    public FloorResourceOptions id(long id) {
        this.id = id;
        return this;
    }

    public long getFloorId() {
        return floorId;
    }

    public FloorResourceOptions floorId(long floorId) {
        this.floorId = floorId;
        return this;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public FloorResourceOptions pdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
        return this;
    }

    public String getSvgUrl() {
        return svgUrl;
    }

    public FloorResourceOptions svgUrl(String svgUrl) {
        this.svgUrl = svgUrl;
        return this;
    }

    public String getSvgResolved() {
        return svgResolved;
    }

    public FloorResourceOptions svgResolved(String svgResolved) {
        this.svgResolved = svgResolved;
        return this;
    }

    public long getZoomLevel() {
        return zoomLevel;
    }

    public FloorResourceOptions zoomLevel(long zoomLevel) {
        this.zoomLevel = zoomLevel;
        return this;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public long getExternalId() {
        return externalId;
    }

    public FloorResourceOptions externalId(long externalId) {
        this.externalId = externalId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(floorId);
        dest.writeString(pdfUrl);
        dest.writeString(svgUrl);
        dest.writeString(svgResolved);
        dest.writeLong(zoomLevel);
        dest.writeString(createdAt);
        dest.writeString(updateAt);
        dest.writeLong(externalId);
    }

    /**
     * Reads in the same order writeToParcel writes. Shifting one read misaligns every later field,
     * and because FloorOptions reads a list of these from the same parcel, each element must
     * consume exactly its own bytes.
     */
    public FloorResourceOptions(Parcel in) {
        id = in.readLong();
        floorId = in.readLong();
        pdfUrl = in.readString();
        svgUrl = in.readString();
        svgResolved = in.readString();
        zoomLevel = in.readLong();
        createdAt = in.readString();
        updateAt = in.readString();
        externalId = in.readLong();
    }

    /**
     * FloorOptions passes this to readTypedList to rebuild each element of its resources list.
     */
    public static final Creator<FloorResourceOptions> CREATOR = new Creator<FloorResourceOptions>() {
        @Override
        public FloorResourceOptions createFromParcel(Parcel in) {
            return new FloorResourceOptions(in);
        }

        @Override
        public FloorResourceOptions[] newArray(int size) {
            return new FloorResourceOptions[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FloorResourceOptions that = (FloorResourceOptions) o;

        if (id != that.id) return false;
        if (floorId != that.floorId) return false;
        if (zoomLevel != that.zoomLevel) return false;
        if (externalId != that.externalId) return false;
        if (pdfUrl != null ? !pdfUrl.equals(that.pdfUrl) : that.pdfUrl != null) return false;
        if (svgUrl != null ? !svgUrl.equals(that.svgUrl) : that.svgUrl != null) return false;
        if (svgResolved != null ? !svgResolved.equals(that.svgResolved) : that.svgResolved != null)
            return false;
        if (createdAt != null ? !createdAt.equals(that.createdAt) : that.createdAt != null)
            return false;
        return updateAt != null ? updateAt.equals(that.updateAt) : that.updateAt == null;

    }

    @Override
    public int hashCode() {
        // Uses the same 31-multiplier scheme as FloorOptions: each long is folded by XORing its
        // upper and lower halves, and a null string adds 0.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (floorId ^ (floorId >>> 32));
        result = 31 * result + (pdfUrl != null ? pdfUrl.hashCode() : 0);
        result = 31 * result + (svgUrl != null ? svgUrl.hashCode() : 0);
        result = 31 * result + (svgResolved != null ? svgResolved.hashCode() : 0);
        result = 31 * result + (int) (zoomLevel ^ (zoomLevel >>> 32));
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (updateAt != null ? updateAt.hashCode() : 0);
        result = 31 * result + (int) (externalId ^ (externalId >>> 32));
        return result;
    }
}
