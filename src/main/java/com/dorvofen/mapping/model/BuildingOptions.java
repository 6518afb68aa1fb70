package com.dorvofen.mapping.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the configuration of a {@link Building}: its name, identifier, address, venue, location,
 * initial floor and floors.
 * <p/>
 * {@link BuildingOptions} follow a fluent builder pattern. Since {@link BuildingOptions} implements the Parcelable interface, they
 * can additionally be passed along as an Intent extra.
 */
public class BuildingOptions implements Parcelable
{

	public String name;


	public long id = -1;

	public String streetAddress;

	public String venueGuid;

	public long initialFloorId;

	public LatLng location;

	public List<FloorOptions> floors;
	@SuppressLint("UseSparseArrays")
	public Map<Long, PoiType> types;

	/**
	 * The initial floor defaults to 1 and the floor list starts empty, so floor() can be called
	 * right away without a null check.
	 */
	public BuildingOptions()
	{
		this.floors = new ArrayList<>();
		this.initialFloorId = 1;
		types = new HashMap<>();
	}

	/**
	 * Checks whether the required fields (name, id, location, at least one floor and venue GUID) are set.
	 *
	 * @return true if all required fields are set
	 */
	public boolean areComplete()
	{
		// The id must differ from the -1 sentinel set at declaration; an empty floor list counts
		// as incomplete just like a null one.
		if (name == null || id == -1 || location == null
				|| floors == null || floors.size() <= 0 || venueGuid == null)
			return false;
		return true;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || BuildingOptions.class != o.getClass())
		{
			return false;
		}

		BuildingOptions that = (BuildingOptions) o;

		// The types map takes no part in equality or hashCode, so two options that differ only in
		// POI types compare equal.
		if (id != that.id)
		{
			return false;
		}
		if (initialFloorId != that.initialFloorId)
		{
			return false;
		}
		if (name != null ? !name.equals(that.name) : that.name != null)
		{
			return false;
		}
		if (streetAddress != null ? !streetAddress.equals(that.streetAddress) : that.streetAddress != null)
		{
			return false;
		}
		if (venueGuid != null ? !venueGuid.equals(that.venueGuid) : that.venueGuid != null)
		{
			return false;
		}
		if (location != null ? !location.equals(that.location) : that.location != null)
		{
			return false;
		}
		return !(floors != null ? !floors.equals(that.floors) : that.floors != null);

	}

	/**
	 * Add a specified FloorOptions to the Building options.
	 *
	 * @param floor
	 * @return BuildingOptions instance (for method chaining)
	 */
	public BuildingOptions floor(FloorOptions floor)
	{
		this.floors.add(floor);
		return this;
	}

	/**
	 * Set floorOptions object to use for the Building object.
	 *
	 * @param floors floors collection
	 * @return {@link BuildingOptions} instance (for method chaining)
	 */
	public BuildingOptions floors(Collection<FloorOptions> floors)
	{
		// Replaces the contents of the existing list rather than the reference, so a caller's
		// collection is copied in and later changes to it are not seen here. A null argument
		// throws from addAll after the list has already been cleared.
		this.floors.clear();
		this.floors.addAll(floors);
		return this;
	}

	public List<FloorOptions> getFloors()
	{
		return floors;
	}

	public long getId()
	{
		return id;
	}

	public long getInitialFloorId()
	{
		return initialFloorId;
	}

	public LatLng getLocation()
	{
		return location;
	}

	public String getName()
	{
		return name;
	}

	public String getStreetAddress()
	{
		return streetAddress;
	}

	public Map<Long, PoiType> getTypes()
	{
		return types;
	}

	public String getVenueGuid()
	{
		return venueGuid;
	}

	@Override
	public int hashCode()
	{
		int result = name != null ? name.hashCode() : 0;
		// Folds the 64-bit id into 32 bits by XORing its high and low halves, the same way
		// Long.hashCode does.
		result = 31 * result + (int) (id ^ (id >>> 32));
		result = 31 * result + (streetAddress != null ? streetAddress.hashCode() : 0);
		result = 31 * result + (venueGuid != null ? venueGuid.hashCode() : 0);
		result = 31 * result + (int) (initialFloorId ^ (initialFloorId >>> 32));
		result = 31 * result + (location != null ? location.hashCode() : 0);
		result = 31 * result + (floors != null ? floors.hashCode() : 0);
		return result;
	}

	/**
	 * Set the identifier of the building you are interested in displaying
	 *
	 * @param buildingId
	 * @return BuildingOptions instance (for method chaining)
	 */
	public BuildingOptions id(long buildingId)
	{
		this.id = buildingId;
		return this;
	}

	/**
	 * Set the initial floor displayed when initializing the map.
	 *
	 * @param initialFloorId
	 * @return BuildingOptions instance (for method chaining)
	 */
	public BuildingOptions initialFloorId(long initialFloorId)
	{
		this.initialFloorId = initialFloorId;
		return this;
	}

	/**
	 * Set the location of the building.
	 *
	 * @param latlng
	 * @return BuildingOptions instance (for method chaining)
	 */
	public BuildingOptions location(LatLng latlng)
	{
		location = latlng;
		return this;
	}

	/**
	 * Set title of this building
	 *
	 * @param name
	 * @return BuildingOptions instance (for method chaining)
	 */
	public BuildingOptions name(String name)
	{
		this.name = name;
		return this;
	}

	/**
	 * Provide the street address for the building
	 *
	 * @param streetAddress
	 * @return BuildingOptions instance (for method chaining)
	 */
	public BuildingOptions streetAddress(String streetAddress)
	{
		this.streetAddress = streetAddress;
		return this;
	}

	@Override
	public String toString()
	{
		return "BuildingOptions{" +
				"name='" + name + '\'' +
				", id=" + id +
				", streetAddress='" + streetAddress + '\'' +
				", venueGuid='" + venueGuid + '\'' +
				", initialFloor=" + initialFloorId +
				", location=" + location +
				", floors=" + floors +
				'}';
	}
	/**
	 * Stores the given map itself, not a copy, so later changes by the caller show through
	 * getTypes.
	 */
	public BuildingOptions types(Map<Long, PoiType> types)
	{
		this.types = types;
		return this;
	}

	/**
	 * Provide the identifier of the venue the building belongs to
	 *
	 * @param venueGuid
	 * @return BuildingOptions instance (for method chaining)
	 */
	public BuildingOptions venueGuid(String venueGuid)
	{
		this.venueGuid = venueGuid;
		return this;
	}

	public static final Parcelable.Creator<BuildingOptions> CREATOR = new Parcelable.Creator<BuildingOptions>()
	{
		public BuildingOptions createFromParcel(Parcel in)
		{
			return new BuildingOptions(in);
		}

		public BuildingOptions[] newArray(int size)
		{
			return new BuildingOptions[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
	 * one without the other shifts every later read. The types map is not parcelled, so an
	 * unparcelled instance always starts with an empty map.
	 */
	public BuildingOptions(Parcel in)
	{
		types = new HashMap<>();
		name = in.readString();
		id = in.readLong();
		streetAddress = in.readString();
		venueGuid = in.readString();
		initialFloorId = in.readLong();
		location = (LatLng) in.readValue(LatLng.class.getClassLoader());

		// One marker byte tells a null floor list apart from an empty one: 0x01 means a list
		// follows, anything else restores floors as null.
		if (in.readByte() == 0x01)
		{
			floors = new ArrayList<FloorOptions>();
			in.readList(floors, FloorOptions.class.getClassLoader());
		}
		else
		{
			floors = null;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(name);
		dest.writeLong(id);
		dest.writeString(streetAddress);
		dest.writeString(venueGuid);
		dest.writeLong(initialFloorId);
		dest.writeValue(location);
		// The marker byte must come before the list so the reading constructor knows whether to
		// call readList at all.
		if (floors == null)
		{
			dest.writeByte((byte) (0x00));
		}
		else
		{
			dest.writeByte((byte) (0x01));
			dest.writeList(floors);
		}

	}

	@Override
	public int describeContents()
	{
		return 0;
	}
}
