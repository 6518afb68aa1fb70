/*
 * Payload for a venue: its id, descriptive strings and its buildings, which
 * NetworkTranslator.toVenueOptions reads.
 */
package com.dorvofen.mapping.manager;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class NetworkVenue {
    public long venueId;
    public String name;
    public String address;
    public String venueGUID;
    public String organization;
    public List<NetworkBuilding> buildings;
}
