/*
 * Holds a venue's id, name, address, GUID, organization and buildings, with setters that return
 * this for chaining. equals and hashCode compare all six fields by value, null-safe. For
 * Parcelable, the Parcel constructor reads fields in the order writeToParcel writes them, with a
 * flag byte telling whether the buildings list was null.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VenueOptions implements Parcelable {

    public long id;
    public String name;
    public String address;
    public String venueGUID;
    public String organization;
    /**
     * Starts empty so buildings() can clear and refill it; the Parcel constructor can set it to
     * null.
     */
    public List<BuildingInfo> buildings = new ArrayList<>();

    public VenueOptions() { }

    public VenueOptions(Parcel in) {
        id = in.readLong();
        name = in.readString();
        address = in.readString();
        venueGUID = in.readString();
        organization = in.readString();
        // 0x01 means a list follows and 0x00 restores null, so a null list and an empty list stay
        // distinct across a round trip.
        if (in.readByte() == 0x01) {
            buildings = new ArrayList<>();
            in.readList(buildings, BuildingOptions.class.getClassLoader());
        } else {
            buildings = null;
        }
    }

    public VenueOptions address(String address) {
        this.address = address;
        return this;
    }

    /**
     * Replaces the contents of the existing list, not the reference, so a list previously returned
     * by getBuildings sees the new entries.
     */
    public VenueOptions buildings(Collection<BuildingInfo> buildings) {
        this.buildings.clear();
        this.buildings.addAll(buildings);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so an instance of a subclass never equals a VenueOptions.
        if (o == null || VenueOptions.class != o.getClass()) return false;

        VenueOptions that = (VenueOptions) o;

        if (id != that.id) return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (address != null ? !address.equals(that.address) : that.address != null)
            return false;
        if (venueGUID != null ? !venueGUID.equals(that.venueGUID) : that.venueGUID != null)
            return false;
        if (organization != null ? !organization.equals(that.organization) : that.organization != null)
            return false;
        // Two null lists count as equal; non-null lists compare element by element in order.
        return !(buildings != null ? !buildings.equals(that.buildings) : that.buildings != null);

    }

    public String getAddress() {
        return address;
    }

    public List<BuildingInfo> getBuildings() {
        return buildings;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrganization() {
        return organization;
    }

    public String getVenueGUID() {
        return venueGUID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, then mixes in each
        // field with factor 31; null fields contribute 0, matching equals.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (venueGUID != null ? venueGUID.hashCode() : 0);
        result = 31 * result + (organization != null ? organization.hashCode() : 0);
        result = 31 * result + (buildings != null ? buildings.hashCode() : 0);
        return result;
    }

    public VenueOptions id(long id) {
        this.id = id;
        return this;
    }

    public VenueOptions name(String name) {
        this.name = name;
        return this;
    }

    public VenueOptions organization(String organization) {
        this.organization = organization;
        return this;
    }

    @Override
    public String toString() {
        return "VenueOptions{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", venueGUID='" + venueGUID + '\'' +
                ", organization='" + organization + '\'' +
                ", buildings=" + buildings +
                '}';
    }

    public VenueOptions venueGUID(String venueGUID) {
        this.venueGUID = venueGUID;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(venueGUID);
        dest.writeString(organization);
        // This presence flag must stay in step with the check in the Parcel constructor, since
        // fields are read purely by position.
        if (buildings == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(buildings);
        }
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<VenueOptions> CREATOR = new Parcelable.Creator<VenueOptions>() {
        @Override
        public VenueOptions createFromParcel(Parcel in) {
            return new VenueOptions(in);
        }

        @Override
        public VenueOptions[] newArray(int size) {
            return new VenueOptions[size];
        }
    };
}
