/*
 * Reads a reply that is itself a JSON array of location records, leniently and through the shared
 * array helper, into a new response.
 */
package edu.alrizo.alrizo.model.response;

import android.util.JsonReader;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.library.utility.SafeJsonParsing;
import edu.alrizo.alrizo.model.Location;

import java.util.List;

public class SitesResponse extends MobileResponse<SitesResponse> {
    public List<Location> locations;

    @Override
    public SitesResponse parseJson(JsonReader jsonReader) {
        SitesResponse mobileResponse = new SitesResponse();
        try {
            jsonReader.setLenient(true);
            mobileResponse.setLocations(SafeJsonParsing.parseJsonObjectArray(Location.class, jsonReader));
        } catch (Exception e) {
            // A malformed reply leaves locations null rather than empty, with the exception
            // message as the reason, so callers should null-check it.
            mobileResponse.setUnavailableReason(e.getMessage());
            e.printStackTrace();
        }
        return mobileResponse;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }
}
