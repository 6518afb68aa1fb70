/*
 * Converts network payload objects into the mapping model's option builders. toBuildingOptions
 * calls toFloorOptions for each floor. toFloorOptions in turn calls toFloorResourceOptions,
 * toPointOptions and toReferencePointOptions, and the reference-point methods call
 * toLocationOptions for each corner. toVenueOptions builds flat BuildingInfo summaries instead of
 * full building options. All methods are static and keep no state, but toFloorOptions writes back
 * into its input by replacing null POI names with an empty string.
 */
package com.dorvofen.mapping.manager;

import androidx.annotation.Keep;

import com.google.android.gms.maps.model.LatLng;
import com.dorvofen.mapping.model.BuildingInfo;
import com.dorvofen.mapping.model.BuildingOptions;
import com.dorvofen.mapping.model.FloorOptions;
import com.dorvofen.mapping.model.FloorResourceOptions;
import com.dorvofen.mapping.model.LocationOptions;
import com.dorvofen.mapping.model.PoiTypeOptions;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.PortalReferencePointOptions;
import com.dorvofen.mapping.model.ReferencePointOptions;
import com.dorvofen.mapping.model.VenueOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helper class to translate raw network handler to mapping model objects.
 */
@Keep
public final class NetworkTranslator {
    /**
     * Names of marker points. A floor POI whose name exactly matches one of these is dropped by
     * toFloorOptions.
     */
    public static final String AZUL_XY_1 = "XY_MARKER_1";
    public static final String AZUL_XY_2 = "XY_MARKER_2";
    public static final String AZUL_XY_3 = "XY_MARKER_3";
    public static final String AZUL_GPS_1 = "GPS_MARKER_1";
    public static final String AZUL_GPS_2 = "GPS_MARKER_2";
    public static final String AZUL_GPS_3 = "GPS_MARKER_3";
    public static final String AZUL_GPS_4 = "GPS_MARKER_4";
    public static final String AZUL_CENTER = "CENTER";

    /**
     * Determines if a point is one of the special marker points
     *
     * @param point Point
     * @return boolean, true if point is special
     */
    public static boolean isSpecialPoint(NetworkPoint point) {
        // The match is exact and case-sensitive, and point.name must be non-null or this throws
        // NullPointerException; toFloorOptions makes sure of that before calling.
        return (point.name.equals(AZUL_GPS_1)) ||
                (point.name.equals(AZUL_GPS_2)) ||
                (point.name.equals(AZUL_GPS_3)) ||
                (point.name.equals(AZUL_GPS_4)) ||
                (point.name.equals(AZUL_XY_1)) ||
                (point.name.equals(AZUL_XY_2)) ||
                (point.name.equals(AZUL_XY_3)) ||
                (point.name.equals(AZUL_CENTER));
    }

    /**
     * Build options for a building.
     * @param building NetworkBuilding
     * @return BuildingOptions
     */
    public static BuildingOptions toBuildingOptions(NetworkBuilding building) {
        BuildingOptions options = new BuildingOptions();
        // building.floors must be non-null; the floors are converted in list order.
        List<FloorOptions> floors = new ArrayList<>(building.floors.size());
        // Make sure initial floor id is the one marked default
        long initialFloorId = 0L;
        // If several floors are marked default, the last one wins. For example, floors with ids 5
        // and 9 that are both default give an initial floor of 9.
        for (NetworkFloor floor : building.floors) {
            if (floor.isDefault) {
                initialFloorId = floor.id;
            }
            floors.add(toFloorOptions(floor));
        }
        // If there isn't a default floor set, just use the first floor
        if (initialFloorId == 0L && !floors.isEmpty()) {
            initialFloorId = floors.get(0).getId();
        }
        options.name(building.name)
                .id(building.id)
                .initialFloorId(initialFloorId)
                .location(new LatLng(building.latitude, building.longitude))
                .floors(floors)
                .streetAddress(building.streetAddress)
                .venueGuid(building.venueGuid);
        return options;
    }

    /**
     * FloorOptions for a floor
     *
     * @param floor NetworkFloor
     * @return FloorOptions
     */
    public static FloorOptions toFloorOptions(NetworkFloor floor) {
        FloorOptions floorOptions = new FloorOptions();
        // floor.resources must be non-null, whereas a null pois list is accepted and gives an
        // empty POI list.
        List<FloorResourceOptions> resources = new ArrayList<>(floor.resources.size());
        for (NetworkFloorResource resource : floor.resources) {
            resources.add(toFloorResourceOptions(resource));
        }
        List<PointOptions> pointOptions;
        if (floor.pois != null) {
            pointOptions = new ArrayList<>(floor.pois.size());
            for (NetworkPoint poi : floor.pois) {
                // This writes into the NetworkPoint itself, so the caller's object keeps the empty
                // name afterwards.
                if (poi.name == null) {
                    poi.name = "";
                }
                // Marker points are left out here, so they never appear among the floor's POIs.
                if (!isSpecialPoint(poi)) {
                    pointOptions.add(toPointOptions(poi));
                }
            }
        } else {
            pointOptions = new ArrayList<>();
        }
        // floor.referencePoints must be non-null, since toReferencePointOptions reads its fields
        // without a check.
        floorOptions.id(floor.id)
                .name(floor.name)
                .originalMapUrl(floor.originalMapUrl)
                .level(floor.level)
                .buildingId(floor.buildingId)
                .isOutdoor(floor.isOutdoor)
                .height(floor.height)
                .width(floor.width)
                .offsetX(floor.offsetX)
                .offsetY(floor.offsetY)
                .locationMapHierarchy(floor.locationMapHierarchy)
                .resources(resources)
                .maxZoomLevel(floor.maxZoomLevel)
                .referencePoints(toReferencePointOptions(floor.referencePoints))
                .externalId(floor.externalId)
                .poiOptions(pointOptions);
        return floorOptions;
    }

    /**
     * FloorResourceOptions for a floor resource
     *
     * @param resource NetworkFloorResource
     * @return FloorResourceOptions
     */
    public static FloorResourceOptions toFloorResourceOptions(NetworkFloorResource resource) {
        FloorResourceOptions options = new FloorResourceOptions();
        // Copies each field one to one, with no checks or defaults.
        options.id(resource.id)
                .floorId(resource.floorId)
                .svgUrl(resource.svgUrl)
                .svgResolved(resource.svgResolved)
                .zoomLevel(resource.zoomLevel)
                .externalId(resource.externalId);
        return options;
    }

    /**
     * LocationOptions for a lat/long pair
     *
     * @param location NetworkLocation
     * @return LocationOptions
     */
    public static LocationOptions toLocationOptions(NetworkLocation location) {
        LocationOptions options = new LocationOptions();
        // location must be non-null; only latitude and longitude are copied.
        options.latitude(location.latitude)
                .longitude(location.longitude);
        return options;
    }

    /**
     * PoiTypeOptions for a poi type
     *
     * @param poiType NetworkPoiType
     * @return PoiTypeOptions
     */
    public static PoiTypeOptions toPoiTypeOptions(NetworkPoiType poiType) {
        return new PoiTypeOptions().id(poiType.id)
                .description(poiType.description);
    }

    /**
     * PointOptions for a point
     *
     * @param point NetworkPoint
     * @return PointOptions
     */
    public static PointOptions toPointOptions(NetworkPoint point) {
        PointOptions options = new PointOptions();
        // Every field except location and metaData is copied as is, including any null strings.
        options.id(point.id)
                .floorId(point.floorId)
                .description(point.description)
                .name(point.name)
                .zoomLevel(point.zoomLevel)
                .maxZoomLevel(point.maxZoomLevel)
                .poiType(point.poiType)
                .category(point.category)
                .imageUrl(point.imageUrl)
                .buildingId(point.buildingId)
                .isExit(point.isExit)
                .isAccessible(point.isAccessible)
                .isActive(point.isActive)
                .portalId(point.portalId)
                .level(point.level)
                .annotation(point.annotation)
                .iconUrl(point.imageUrl)
                .customIconImageUrl(point.customIconImageUrl);
        // A point without a location gets no location set, so the options keep their default
        // value.
        if (point.location != null) {
            options.location(new LatLng(point.location.latitude, point.location.longitude));
        }
        if (point.metaData != null) {
            // Keys are compared without regard to case, so lookups like get("COLOR") find "color".
            // Keys that differ only in case collapse into a single entry: it keeps the first key
            // inserted and the value put last.
            Map<String, String> metaData = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            metaData.putAll(point.metaData);
            options.metaData(metaData);
        }
        return options;
    }

    /**
     * PortalReferenceOptions for a portal reference point
     *
     * @param referencePoint NetworkPortalReferencePoint
     * @return PortalReferencePointOptions
     */
    public static PortalReferencePointOptions toPortalReferencePointOptions(NetworkPortalReferencePoint referencePoint) {
        PortalReferencePointOptions options = new PortalReferencePointOptions();
        // Both corners must be non-null, since toLocationOptions reads them without a check.
        options.topRight(toLocationOptions(referencePoint.topRight))
                .bottomLeft(toLocationOptions(referencePoint.bottomLeft));
        return options;
    }

    /**
     * ReferencePointOptions for a floor reference point
     *
     * @param referencePoint NetworkReferencePoint
     * @return ReferencePointOptions
     */
    public static ReferencePointOptions toReferencePointOptions(NetworkReferencePoint referencePoint) {
        ReferencePointOptions options = new ReferencePointOptions();
        // All four corners and the rotation are required; any null corner makes toLocationOptions
        // throw.
        options.rotation(referencePoint.rotation)
                .topLeft(toLocationOptions(referencePoint.topLeft))
                .topRight(toLocationOptions(referencePoint.topRight))
                .bottomLeft(toLocationOptions(referencePoint.bottomLeft))
                .bottomRight(toLocationOptions(referencePoint.bottomRight));
        return options;
    }

    /**
     * VenueOptions for a venue
     *
     * @param venue NetworkVenue
     * @return VenueOptions
     */
    public static VenueOptions toVenueOptions(NetworkVenue venue) {
        VenueOptions options = new VenueOptions();
        // venue.buildings must be non-null; the BuildingInfo entries keep the order of the
        // buildings.
        List<BuildingInfo> buildings = new ArrayList<>(venue.buildings.size());
        for (NetworkBuilding building : venue.buildings) {
            // A building without an external id gets 0, the default of the other external ids.
            buildings.add(new BuildingInfo(building.id, building.externalId != null ? building.externalId : 0L, building.name, building.venueGuid));
        }
        // The venue id comes from venueId, and the GUID field is copied under its own
        // capitalisation.
        options.id(venue.venueId)
                .name(venue.name)
                .address(venue.address)
                .venueGUID(venue.venueGUID)
                .organization(venue.organization)
                .buildings(buildings);
        return options;
    }

}
