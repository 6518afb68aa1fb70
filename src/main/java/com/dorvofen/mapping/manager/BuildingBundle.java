package com.dorvofen.mapping.manager;

import com.dorvofen.mapping.bundle.Bundle;
import com.dorvofen.mapping.model.Building;

/**
 * Bundle for one building; every value here comes from the building's stored data files.
 */
public interface BuildingBundle extends Bundle {
    String id();
    String name();
    /**
     * @return Id of the campus this building belongs to
     */
    String campusId();
    String streetAddress();
    double latitude();
    double longitude();
    Building getBuilding();
    long externalId();
    String venueGuid();
}
