/*
 * Loads one building's stored bundle files from baseDir/<buildingId>/ into in-memory POI types,
 * points, POIs, segments and path matrices, and turns them into BuildingOptions once the
 * building's SVG downloads complete. loadBuildingGeneric drives the whole sequence: building file
 * first, then POI types, points, POIs, segments and paths, with points loaded before segments
 * because addSegment resolves endpoints through allPoints. The collections are shared mutable
 * fields that each load clears and refills, so every call replaces the previous building's data.
 * The addBundle methods wrap the base class's add, logging failures instead of throwing them.
 */
package com.dorvofen.mapping.manager;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.VisibleForTesting;
import androidx.collection.LongSparseArray;

import com.dorvofen.commons.core.Environment;
import com.dorvofen.mapping.bundle.BundleManager;
import com.dorvofen.mapping.manager.internal.util.DisposablesManager;
import com.dorvofen.mapping.manager.internal.util.Schedulers;
import com.dorvofen.mapping.model.BuildingOptions;
import com.dorvofen.mapping.model.PoiType;
import com.dorvofen.mapping.model.PoiTypeOptions;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingBundleManager extends BundleManager<BuildingBundle> {
    public static final String TAG = BuildingBundleManager.class.getSimpleName();
    public static final int MAX_RETRIES = 3;
    /**
     * File names are resolved under baseDir/<buildingId>/ by stringFromFile; a missing building,
     * points, POIs, segments or POI types file aborts the load with an IOException, while a
     * missing paths.json only leaves the path matrices null.
     */
    public static final String BUILDING_FILE = "building.json";
    public static final String POINTS_FILE = "points.json";
    public static final String POIS_FILE = "pois.json";
    public static final String SEGMENTS_FILE = "segments.json";
    public static final String POITYPES_FILE = "poiTypes.json";

    public static final String PATHS_FILE = "paths.json";

    public Context context;
    public Schedulers schedulers;
    public Environment environment;

    /**
     * Per-building state that each load method clears before refilling; the getters return these
     * same instances, so a list obtained earlier changes when the next building is loaded.
     */
    public final List<PoiType> allPoiTypes = new ArrayList<>();
    /**
     * Active points keyed by id; addSegment looks segment endpoints up here, so loadPoints must
     * run before loadSegments or every segment is dropped.
     */
    public final LongSparseArray<NetworkPoint> allPoints = new LongSparseArray<>();
    public final List<NetworkPoint> allPois = new ArrayList<>();
    public final List<NetworkSegment> allSegments = new ArrayList<>();
    /**
     * Holds the same active points as allPoints, in file order; loadPoints assigns a new list each
     * time instead of clearing this one, so an earlier reference keeps the old points.
     */
    public List<NetworkPoint> pointsList;

    /**
     * Scratch output for Location.distanceBetween, which writes the distance in meters to index 0
     * and the bearings to 1 and 2; only index 0 is read.
     */
    public final float[] distanceResult = new float[3];

    public DownloadManager downloadManager;
    /**
     * Square matrices read from paths.json; each is null when the file, its JSON or its own array
     * could not be read.
     */
    public int[][] paths;
    public int[][] accessiblePaths;

    public BuildingBundleManager(Context context, String baseDir, Schedulers schedulers, Environment env) {
        super(baseDir);
        this.context = context;
        this.schedulers = schedulers;
        this.environment = env;
    }

    /**
     * Computes the segment's length from its endpoints' coordinates and adds it to allSegments; a
     * segment whose start or end id is not among the active points is logged and left out.
     */
    private void addSegment(NetworkSegment segment) {
        NetworkPoint start = allPoints.get(segment.startPointId);
        NetworkPoint end = allPoints.get(segment.endPointId);
        if (start == null || end == null) {
            Log.e(TAG, "Unknown start or end point ids for segment: " + segment);
            return;
        }

        Location.distanceBetween(
                start.location.latitude,
                start.location.longitude,
                end.location.latitude,
                end.location.longitude,
                distanceResult);

        // The computed distance overwrites any distance the segment already carried, including the
        // one a reversed copy inherits from its original.
        segment.distance = distanceResult[0];
        allSegments.add(segment);
    }

    /**
     * Parses building.json; a missing file is an IOException, and a file holding JSON null yields
     * null, which loadBuildingGeneric reports as an IllegalArgumentException.
     */
    private NetworkBuilding getBuilding(String buildingId) throws IOException {
        String buildingJson = stringFromFile(buildingId, BUILDING_FILE);
        if (buildingJson == null) {
            throw new IOException("Building file is null");
        }
        Moshi moshi = new Moshi.Builder()
                .add(new KotlinJsonAdapterFactory())
                .build();
        JsonAdapter<NetworkBuilding> buildingJsonAdapter = moshi.adapter(NetworkBuilding.class);

        return buildingJsonAdapter.fromJson(buildingJson);
    }

    /**
     * Optional step: no failure here is thrown, so a building without usable path data still
     * loads, with pathsLoaded and accessiblePathsLoaded returning false.
     */
    private void loadPaths(String buildingId) {
        // Reset first so a building without path data never keeps the previous building's
        // matrices.
        paths = null;
        accessiblePaths = null;
        JSONObject jsonObj = null;
        String pathsJsonString = stringFromFile(buildingId, PATHS_FILE);
        if (pathsJsonString != null) {
            try {
                jsonObj = new JSONObject(pathsJsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (jsonObj != null) {
            try {
                JSONArray pathsJsonArray = jsonObj.getJSONArray("paths");
                // The matrix is n by n, where n is the number of rows, and each row is copied only
                // up to its own length; for "paths": [[0,1],[1]] the result is 2x2 with cell
                // [1][1] left at 0.
                paths = new int[pathsJsonArray.length()][pathsJsonArray.length()];
                for (int row = 0; row < pathsJsonArray.length(); row++) {
                    JSONArray pathRowArray = pathsJsonArray.getJSONArray(row);
                    for (int col = 0; col < pathRowArray.length(); col++) {
                        paths[row][col] = pathRowArray.getInt(col);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                paths = null;
            }

            // Parsed separately, so a malformed "paths" array does not stop "accessiblePaths" from
            // loading, and the reverse also holds.
            try {
                JSONArray accessiblePathsJsonArray = jsonObj.getJSONArray("accessiblePaths");
                accessiblePaths = new int[accessiblePathsJsonArray.length()][accessiblePathsJsonArray.length()];
                for (int row = 0; row < accessiblePathsJsonArray.length(); row++) {
                    JSONArray pathRowArray = accessiblePathsJsonArray.getJSONArray(row);
                    for (int col = 0; col < pathRowArray.length(); col++) {
                        accessiblePaths[row][col] = pathRowArray.getInt(col);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                accessiblePaths = null;
            }
        }
    }

    private void loadPoiTypes(String buildingId) throws IOException {
        // Cleared before the file check, so a missing file leaves the list empty instead of
        // holding the previous building's types.
        allPoiTypes.clear();
        String poiTypesJson = stringFromFile(buildingId, POITYPES_FILE);
        if (poiTypesJson == null) {
            throw new IOException("POI types file is null");
        }

        Moshi moshi = new Moshi.Builder().build();
        // The stored files wrap their records in a paginated envelope, and only its data list is
        // read.
        Type pagedResponseJsonAdapter = Types.newParameterizedType(PaginatedQuery.class, NetworkPoiType.class);
        JsonAdapter<PaginatedQuery<NetworkPoiType>> poiTypeJsonAdapter = moshi.adapter(pagedResponseJsonAdapter);
        PaginatedQuery<NetworkPoiType> resp = poiTypeJsonAdapter.fromJson(poiTypesJson);
        for (NetworkPoiType networkPoiType : resp.data) {
            PoiTypeOptions poiTypeOptions = NetworkTranslator.toPoiTypeOptions(networkPoiType);
            allPoiTypes.add(new PoiType(poiTypeOptions));
        }
    }

    /**
     * Fills both allPoints and pointsList with active points only; inactive points are skipped, so
     * segments that touch them are later dropped by addSegment.
     */
    private void loadPoints(String buildingId) throws IOException {
        allPoints.clear();
        String pointsJson = stringFromFile(buildingId, POINTS_FILE);
        if (pointsJson == null) {
            throw new IOException("Points file is null");
        }

        Moshi moshi = new Moshi.Builder().build();
        Type pagedResponseJsonAdapter = Types.newParameterizedType(PaginatedQuery.class, NetworkPoint.class);
        JsonAdapter<PaginatedQuery<NetworkPoint>> pointJsonAdapter = moshi.adapter(pagedResponseJsonAdapter);
        PaginatedQuery<NetworkPoint> networkPoints = pointJsonAdapter.fromJson(pointsJson);

        pointsList = new ArrayList<>();
        for (NetworkPoint point : networkPoints.data) {
            if (point.isActive) {
                pointsList.add(point);
                // With duplicate ids the later point replaces the earlier one in allPoints, though
                // both stay in pointsList.
                allPoints.put(point.id, point);
            }
        }
    }

    /**
     * Reads active POIs in the same point format as points.json, but keeps them apart from
     * allPoints, so addSegment resolves endpoints only from points.json.
     */
    private void loadPois(String buildingId) throws IOException {
        allPois.clear();
        String poisJson = stringFromFile(buildingId, POIS_FILE);
        if (poisJson == null) {
            throw new IOException("POIs file is null");
        }

        Moshi moshi = new Moshi.Builder().build();
        Type pagedResponseJsonAdapter = Types.newParameterizedType(PaginatedQuery.class,
                NetworkPoint.class);
        JsonAdapter<PaginatedQuery<NetworkPoint>> pointJsonAdapter = moshi
                .adapter(pagedResponseJsonAdapter);
        PaginatedQuery<NetworkPoint> networkPoints = pointJsonAdapter.fromJson(poisJson);

        for (NetworkPoint point : networkPoints.data) {
            if (point.isActive) {
                allPois.add(point);
            }
        }
    }

    /**
     * Builds a two-way graph: each stored segment is added once as stored and once reversed, so
     * A→B also yields B→A, each with its distance computed from the coordinates.
     */
    private void loadSegments(String buildingId) throws IOException {
        allSegments.clear();
        String segmentsJson = stringFromFile(buildingId, SEGMENTS_FILE);
        if (segmentsJson == null) {
            throw new IOException("Segments file is null");
        }

        Moshi moshi = new Moshi.Builder().build();
        Type pagedResponseJsonAdapter = Types.newParameterizedType(PaginatedQuery.class, NetworkSegment.class);
        JsonAdapter<PaginatedQuery<NetworkSegment>> segmentJsonAdapter = moshi.adapter
                (pagedResponseJsonAdapter);
        PaginatedQuery<NetworkSegment> networkSegments = segmentJsonAdapter.fromJson(segmentsJson);
        for (NetworkSegment segment : networkSegments.data) {
            addSegment(segment);
            // Inactive segments are not filtered here; the reversed copy keeps the original's
            // isActive flag.
            addSegment(reverseSegment(segment));
        }
    }

    /**
     * Builds the opposite-direction copy, carrying over distance, isActive and floorId along with
     * the swapped endpoints.
     */
    private NetworkSegment reverseSegment(NetworkSegment block) {
        NetworkSegment reverse = new NetworkSegment(block.endPointId,
                block.startPointId,
                block.distance);
        reverse.isActive = block.isActive;
        reverse.floorId = block.floorId;
        return reverse;
    }

    /**
     * Builds baseDir/buildingId/fileName; callers treat a null result as a missing file.
     */
    private String stringFromFile(String buildingId, String fileName) {
        StringBuilder filePath = new StringBuilder();
        filePath.append(getBaseDir());
        filePath.append(File.separator);
        filePath.append(buildingId);
        filePath.append(File.separator);
        filePath.append(fileName);
        return FileUtils.stringFromFile(filePath.toString());
    }

    public boolean accessiblePathsLoaded() {
        return accessiblePaths != null;
    }

    public int[][] getPaths() {
        return paths;
    }

    public int[][] getAccessiblePaths() {
        return accessiblePaths;
    }

    public boolean pathsLoaded() {
        return paths != null;
    }

    /**
     * These getters return the live fields, not copies.
     */
    public List<PoiType> getAllPoiTypes() {
        return allPoiTypes;
    }

    public LongSparseArray<NetworkPoint> getAllPoints() {
        return allPoints;
    }

    public List<NetworkSegment> getAllSegments() {
        return allSegments;
    }

    public List<NetworkPoint> getPointsList() {
        return pointsList;
    }

    @Override
    public String add(String bundleId, File bundleFile, String decryptionKey, boolean overwrite) throws Exception {
        return super.add(bundleId, bundleFile, decryptionKey, overwrite);
    }

    @Override
    public void cleanup(File file) {
        super.cleanup(file);
    }

    @Override
    public BuildingBundle getBundle(String buildingId) {
        return null;
    }

    @Override
    public BuildingBundle getBundle(String buildingId, String bundleId) {
        return null;
    }

    @Override
    public Collection<BuildingBundle> getBundles() {
        return null;
    }



    @Override
    public void deleteBundle(String buildingId) {
    }

    /**
     * Nothing runs until the Single is subscribed; the Single succeeds only after the SVG
     * downloads complete, and fails if a file read, a parse or a download fails.
     */
    public Single<BuildingOptions> loadBuildingGeneric(String buildingId) {
        return Single.create(emitter -> {
            try {
                NetworkBuilding network = getBuilding(buildingId);
                if (network != null) {
                    // The order matters: loadSegments needs the points loaded just before it, and
                    // a throw at any step skips the rest and reaches the catch below.
                    loadPoiTypes(buildingId);
                    loadPoints(buildingId);
                    loadPois(buildingId);
                    loadSegments(buildingId);
                    loadPaths(buildingId);

                    // store POI types for easy reference
                    // creates a map of type id's to PoiType objects
                    Map<Long, PoiType> poiTypeMap = new HashMap<>();

                    // Indexes the types by id for BuildingOptions; with a duplicate id the last
                    // type in the file wins.
                    for (PoiType poiType : allPoiTypes) {
                        poiTypeMap.put(poiType.getId(), poiType);
                    }

                    // A new DownloadManager is created on every call, rooted at the same base
                    // directory as the bundle files.
                    downloadManager = new DownloadManager(getBaseDir().getAbsolutePath(), environment);
                    // The per-level download stream only drives logging in onNext; the building is
                    // assembled and emitted in onComplete, after every download has finished.
                    Disposable disposable = downloadManager.downloadSvgs(context, network)
                            .subscribeOn(schedulers.getMain())
                            .observeOn(schedulers.getIo())
                            .subscribeWith(new DisposableObserver<Long>() {
                                @Override
                                public void onComplete() {
                                    Log.d(TAG, "All downloads complete");

                                    // create a hash map of floor id's to poi list
                                    Map<Long, List<NetworkPoint>> floorPoiListMap = new HashMap<>();
                                    // Groups POIs by floor id; for POIs on floors 5, 5 and 7 the
                                    // map becomes {5: [p1, p2], 7: [p3]}.
                                    for (NetworkPoint networkPoint : allPois) {
                                        if (floorPoiListMap.containsKey(networkPoint.floorId)) {
                                            List<NetworkPoint> listCopy = floorPoiListMap.get(networkPoint.floorId);
                                            listCopy.add(networkPoint);
                                            floorPoiListMap.put(networkPoint.floorId, listCopy);
                                        } else {
                                            List<NetworkPoint> newList = new ArrayList<>();
                                            newList.add(networkPoint);
                                            floorPoiListMap.put(networkPoint.floorId, newList);
                                        }
                                    }

                                    // iterate through network buildings levels, check if floor id in floorPoiMap
                                    for (NetworkFloor floor : network.floors) {
                                        // A floor that has no POIs in the map keeps whatever pois
                                        // value it already had.
                                        if (floorPoiListMap.get(floor.id) != null) {
                                            floor.pois = floorPoiListMap.get(floor.id);
                                        }
                                    }

                                    BuildingOptions options = NetworkTranslator.toBuildingOptions(network);
                                    // The POI type map built before the downloads is attached
                                    // here, so the emitted options carry both the floors and the
                                    // types.
                                    options.types(poiTypeMap);
                                    emitter.onSuccess(options);
                                }

                                // A download error is logged and passed on to the Single.
                                @Override
                                public void onError(Throwable e) {
                                    Log.d(TAG, "Download error:  " + e.getMessage());
                                    emitter.onError(e);
                                }

                                @Override
                                public void onNext(Long aLong) {
                                    // Each emitted value is a level id, and it is only logged.
                                    Log.d(TAG, "Downloaded level " + aLong);

                                }

                            });

                    // The subscription is handed to the shared DisposablesManager, since it is not
                    // tied to the Single's own lifetime.
                    DisposablesManager.getManager().add(disposable);

                } else {
                    emitter.onError(new IllegalArgumentException(
                            "No building data stored for building: " + buildingId));
                }
            } catch (Exception e) {
                // Any exception from reading or parsing the files, including the IOExceptions for
                // missing ones, ends the Single with that same error.
                Log.d(TAG, "Network building from file is null");
                emitter.onError(e);
            }
        });
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }
    @Override
    public void saveBundle(String id) {

    }
    /**
     * Overwrites an existing bundle with the same id; on any exception the failure is logged and
     * the empty initial id is returned instead of being thrown.
     */
    public String addBundle(String bundleId, File newBundle) {
        String id = "";
        try {
             id = add(bundleId, newBundle, "", true);
        } catch (Exception e) {
            Log.e(TAG, "addBundle failed: ", e);
        }
        return id;
    }

    /**
     * Same as the two-argument form, but forwards the caller's decryption key to add.
     */
    public String addBundle(String bundleId, File newBundle, String decryptionKey) {
        String id = "";
        try {
            id = add(bundleId, newBundle, decryptionKey, true);
        } catch (Exception e) {
            Log.e(TAG, "addBundle failed: ", e);
        }
        return id;
    }

    /**
     * Calls the base class's five-argument add overload with false as its last argument; failures
     * are logged and an empty id is returned.
     */
    public String addBundleWithoutValidation(String bundleId, File newBundle) {
        String id = "";
        try {
             id = add(bundleId, newBundle, "", true,false);
        } catch (Exception e) {
            Log.e(TAG, "addBundleWithoutValidation failed: ", e);
        }
        return id;
    }
}
