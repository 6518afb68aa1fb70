package com.dorvofen.mapping.manager;

/**
 * Service which will fetch mapping data from the mapping service.
 */
public interface MappingService {

    /**
     * Fetches a {@link NetworkBuilding} from the Mapping service.
     * @param buildingId The building id to fetch.
     * @param callback Callback to receive building response or error.
     */
    void getBuilding(long buildingId, Callback<NetworkBuilding> callback);

    /**
     * Fetches count of POIs for the specified building.
     *
     * @param buildingId Building to fetch POI count for.
     * @param callback Callback to receive POI count for building or error.
     */
    void getPoiCount(long buildingId, Callback<Integer> callback);

    /**
     * Fetches POI categories from the mapping service.
     *
     * @param callback Callback to receive POI categories or error.
     */
    void getPoiTypes(Callback<PaginatedQuery<NetworkPoiType>> callback);

    /**
     * Fetches a list of points for the specified building.
     *
     * @param buildingId Building to fetch points in.
     * @param callback Callback to receive points or error.
     */
    void getPoints(long buildingId, boolean includeFloorPoints,
                   Callback<PaginatedQuery<NetworkPoint>> callback);

    /**
     * Fetches a paginated list of points in the specified building.
     *
     * @param buildingId Building to fetch points in.
     * @param page Page of points.
     * @param pageSize Number of points per page.
     * @param callback Callback to receive points or error.
     */
    void getPoints(long buildingId, boolean includeFloorPoints, int page, int pageSize,
                   Callback<PaginatedQuery<NetworkPoint>> callback);

    /**
     * Fetches a list of POIs for the specified building.
     *
     * @param buildingId Building to fetch POIs in.
     * @param callback Callback to receive POIs or error.
     */
    void getPois(long buildingId, boolean includeFloorPoints,
                 Callback<PaginatedQuery<NetworkPoint>> callback);

    /**
     * Fetches a paginated list of segments in the specified building.
     *
     * @param buildingId Building to fetch segments in.
     * @param page Page of segments.
     * @param pageSize Number of segments per page.
     * @param callback Callback to receive segments or error.
     */
    void getSegments(long buildingId, int page, int pageSize,
                     Callback<PaginatedQuery<NetworkSegment>> callback);

}
