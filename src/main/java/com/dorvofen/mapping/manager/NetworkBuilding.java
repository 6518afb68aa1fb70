/*
 * NetworkBuilding holds one building record: its campus, venue, coordinates, address, timestamps,
 * configuration and floors. @Keep stops code shrinking from removing or renaming the fields.
 * Equality and hashing use only id, campusId, venueGuid and externalId.
 */
package com.dorvofen.mapping.manager;

import androidx.annotation.Keep;

import com.dorvofen.mapping.manager.campus.dto.PrismConfigDto;

import java.util.List;
import java.util.Objects;

@Keep
public class NetworkBuilding {
    public long campusId;
    public String venueGuid;
    public long id;
    public String createdAt;
    public String name;
    public double latitude;
    public double longitude;
    public NetworkLocation location;
    public String streetAddress;
    public String updatedAt;
    public Long externalId;
    public PrismConfigDto prismConfig;
    public List<NetworkFloor> floors;

    /**
     * Nullsafe equality check.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class must match, so a subclass instance is never equal to a NetworkBuilding.
        if (o == null || NetworkBuilding.class != o.getClass()) return false;
        NetworkBuilding that = (NetworkBuilding) o;
        // Name, coordinates and floors are ignored, so two records with the same ids but different
        // names are equal.
        return id == that.id &&
                campusId == that.campusId &&
                Objects.equals(venueGuid, that.venueGuid) &&
                Objects.equals(externalId, that.externalId);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps the two methods
        // consistent.
        return Objects.hash(id, campusId, venueGuid, externalId);
    }
}
