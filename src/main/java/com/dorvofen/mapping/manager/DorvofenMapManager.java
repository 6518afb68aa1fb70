package com.dorvofen.mapping.manager;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dorvofen.analytics.core.AnalyticsCore;
import com.dorvofen.commons.core.Environment;
import com.dorvofen.commons.core.device.repository.DeviceIdRepository;
import com.dorvofen.commons.core.maas_auth.repository.MaasAuthRepository;
import com.dorvofen.location_core.CompassDebugInfo;
import com.dorvofen.location_core.LocationDebugInfo;
import com.dorvofen.location_core.PwLocationProvider;
import com.dorvofen.mapping.LoadedBuildingCache;
import com.dorvofen.mapping.MappingAnalytics;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.bluedot.LocationManager;
import com.dorvofen.mapping.bluedot.SharedLocationCallback;
import com.dorvofen.mapping.internal.animation.AnimatorPool;
import com.dorvofen.mapping.internal.icons.IconManager;
import com.dorvofen.mapping.manager.auth.JwtTokenInterceptor;
import com.dorvofen.mapping.manager.auth.JwtTokenRepository;
import com.dorvofen.mapping.manager.campus.model.BuildingData;
import com.dorvofen.mapping.manager.campus.model.CampusData;
import com.dorvofen.mapping.manager.campus.repository.CampusRepository;
import com.dorvofen.mapping.manager.internal.storage.BuildingRepository;
import com.dorvofen.mapping.manager.internal.storage.Repository;
import com.dorvofen.mapping.manager.internal.util.DisposablesManager;
import com.dorvofen.mapping.manager.internal.util.ErrorHandler;
import com.dorvofen.mapping.manager.internal.util.SchedulerProvider;
import com.dorvofen.mapping.manager.internal.util.Schedulers;
import com.dorvofen.mapping.model.Building;
import com.dorvofen.mapping.model.BuildingOptions;
import com.dorvofen.mapping.model.Campus;
import com.dorvofen.mapping.model.Floor;
import com.dorvofen.mapping.model.FloorOptions;
import com.dorvofen.mapping.model.IconProvider;
import com.dorvofen.mapping.model.PoiType;
import com.dorvofen.mapping.model.PointOptions;
import com.dorvofen.mapping.model.RouteConfig;
import com.dorvofen.mapping.model.RouteOptions;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import kotlinx.coroutines.Dispatchers;

/**
 * Class that enables setting maps data on the {@link DorvofenMap}.
 */
public class DorvofenMapManager implements LocationDebugInfoReceiver.DebugInfoListener {

    public static final String TAG = DorvofenMapManager.class.getSimpleName();
    public static final int MODE_NORMAL = 0;
    public static final int MODE_LOCATE_ME = 1;
    public static final int MODE_FOLLOW_ME = 3;

    public static final String METADATA_APPLICATION_ID = "com.dorvofen.maas.APPLICATION_ID";
    public static final String METADATA_ACCESS_KEY = "com.dorvofen.maas.ACCESS_KEY";
    public static final String SHARED_PREFERENCES_NAME = "MAPPING_PREFERENCES";
    /**
     * The %s is filled with the bucket name ("stage", "prod" or "dev") and {buildingId} with the
     * decimal id. For example, building 42 in the Stage environment resolves to the lbs-stage
     * bucket with "/live/42/building.bndl". A setting: a run points it at its own server.
     */
    public static String BUNDLE_URL_FORMAT = "https://lbs-%s.s3.amazonaws.com/location-provider-bundles/live/{buildingId}/building.bndl";

    public final JwtTokenInterceptor jwtAuthInterceptor;
    public final SharedPreferences preferences;
    public final DeviceIdRepository deviceIdRepository;

    @NonNull
    public final List<NetworkBuilding> buildings = new ArrayList<>();

    @NonNull
    public final LongSparseArray<Building> buildingsById = new LongSparseArray<>();
    /**
     * Options survive map changes so setDorvofenMap can rebuild buildings on a new map.
     * buildingsById is cleared on those changes.
     */
    public final LongSparseArray<BuildingOptions> buildingOptionsById = new LongSparseArray<>();
    @NonNull
    public final List<PoiType> allPoiTypes = new LinkedList<>();

    public PwLocationProvider locationProvider;
    public final BuildingDownloader downloader;
    public String rootDir; //base/files directory
    public Context context;
    public DorvofenMap map;

    public NavigationHelper navigationModule;
    public Repository repository;
    public Building currentBuilding;
    public boolean landmarksEnabled = false;
    public boolean onewayRoutingEnabled = false;
    @Nullable
    public LocationManager locationManager;
    public DebugDotManager debugDotManager;
    public boolean showDebugDots;
    public Handler handler;

    public final LocalBroadcastManager broadcastMgr;
    public LocationDebugInfoReceiver debugInfoReceiver;

    public AnimatorPool animatorPool = AnimatorPool.getPool();

    public CampusRepository campusRepository;

    public ErrorHandler errorHandler = ErrorHandler.getHandler();

    public Schedulers schedulers;

    public float currentBearing = 0f;

    public Tolerance currentToleranceLevel = Tolerance.NORMAL;
    public boolean managedCompassEnabled = false;
    public final Environment environment;

    @NonNull
    public List<LocationManager.LocationListener> locationListeners = new ArrayList<>();
    @NonNull
    public List<Building.OnFloorChangedListener> floorChangeListeners = new ArrayList<>();



    public DisposablesManager disposablesManager = DisposablesManager.getManager();

    /**
     * Defines "magnetic tolerance" values based on how likely the Router will be to replace a walking path with a
     * magnetic route during the Navigation phase.
     *
     * The smaller the value, the {@link Tolerance} will be more likely to match a magnetic path
     * for navigation.
     */
    public enum Tolerance {
        /**
         * Set to remove the magnet radius entirely and turn it off.
         * Magnetized paths won't be used at all.
         */
        OFF(0.0),

        /**
         * Set this level only to snap to exact matching magnetic routes.
         */
        LOW(1.0),

        /**
         * A larger area, this will pull in magnetized paths that are a bit further away from the
         * user's actual GPS position.
         */
        NORMAL(1.5),

        /**
         * Sets the Tolerance wider.
         * Use this if GPS signal is poor and you need to snap the user closer to a preferred magnetized route.
         */
        HIGH(2.0);

        public final double tolerance;

        Tolerance(double tolerance) {
            this.tolerance = tolerance;
        }

        public double getValue() {
            return this.tolerance;
        }
    }

    /**
     * DorvofenMapManager constructor.
     *
     * @param context    The application context.
     * @param rootDir    The path as a String to the rootDir where files will be stored (usually the context.getFilesDir())
     * @param schedulers the scheduler implementation (used for safe Rx callback threads)
     * @param appId      Dorvofen application id
     * @param accessKey  Dorvofen access key
     * @param environment Dorvofen environment to utilize (used for different API urls depending on environment)
     */
    public DorvofenMapManager(Context context, String rootDir, Schedulers schedulers, String appId,
                       @NonNull String accessKey, Environment environment) {
        // Analytics is initialised only once per process; a second manager reuses the existing
        // setup.
        if (!AnalyticsCore.isInitialized()) {
            AnalyticsCore.init(context.getApplicationContext(), environment, appId, accessKey);
        }

        AnalyticsCore.registerSdk("PW_Mapping", "4.1.0-rc9");
        this.context = context;
        this.environment = environment;

        preferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);

        deviceIdRepository = new DeviceIdRepository(context, Dispatchers.getIO());

        JwtTokenRepository jwtTokenRepository = new JwtTokenRepository(
                preferences,
                new MaasAuthRepository(environment),
                appId,
                accessKey);

        this.jwtAuthInterceptor = new JwtTokenInterceptor(jwtTokenRepository);

        // The no-argument Handler binds to the looper of the constructing thread, which must have
        // one. Building setup and cleanup posted later run on that thread.
        handler = new Handler();
        this.rootDir = rootDir;
        navigationModule = new NavigationHelper();
        downloader = new BuildingDownloader(this.rootDir, jwtAuthInterceptor, preferences, environment);
        // landmarksEnabled is still false here, so landmarks start disabled.
        navigationModule.enableLandmarks(landmarksEnabled);
        broadcastMgr = LocalBroadcastManager.getInstance(context);
        debugInfoReceiver = new LocationDebugInfoReceiver();
        debugInfoReceiver.setListener(this);
        repository = new BuildingRepository(rootDir);
        errorHandler.initErrorHandler();
        this.schedulers = schedulers;

        campusRepository = new CampusRepository(context, environment , jwtAuthInterceptor , preferences);
    }

    /**
     * Create and initialize a {@link DorvofenMapManager}.
     * <p>
     * You must call {@link DorvofenMapManager#setDorvofenMap(DorvofenMap)} to attach the {@link DorvofenMap} to the {@link DorvofenMapManager}.
     *
     * @param context An instance of the application context.
     * @return {@link DorvofenMapManager} for communicating with MaaS structured data.
     */
    public static DorvofenMapManager create(@NonNull Context context) {
        ApplicationInfo ai;
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // The application id is read as an integer meta-data value. Bundle.getInt yields 0 for
            // a missing or non-integer entry. A missing meta-data block or access key ends in the
            // RuntimeException below, and the environment is always Prod.
            String appId = String.valueOf(metaData.getInt(METADATA_APPLICATION_ID));
            String accessKey = metaData.getString(METADATA_ACCESS_KEY);
            if (accessKey == null) {
                throw new Exception();
            }
            return new DorvofenMapManager(context,
                    context.getFilesDir().toString(),
                    new SchedulerProvider().provide(),
                    appId,
                    accessKey,
                    Environment.Prod
            );
        } catch (Exception e) {
            throw new RuntimeException("Failed to read keys from Manifest. Please, check the keys in your Manifest file.", e);
        }
    }

    /**
     * Maps {@link Environment} enum to appropriate bundle url string with associated bucket name.
     * @param buildingId The building id of the bundle to use
     * @return The fully constructed bundle url for the passed buildingId and pre-configured environment
     */
    private String constructUrl(long buildingId) {
        String bucketEnv;
        switch (environment) {
            case Stage:
                bucketEnv = "stage";
                break;
            case Prod:
                bucketEnv = "prod";
                break;
            // Every environment other than Stage and Prod maps to the "dev" bucket.
            default:
                bucketEnv = "dev";
        }
        // Locale.US keeps the formatted text independent of the device locale. The braces are
        // escaped because replaceAll treats its first argument as a regular expression.
        return String.format(Locale.US, BUNDLE_URL_FORMAT, bucketEnv)
                .replaceAll("\\{buildingId\\}", String.valueOf(buildingId));
    }

    /**
     * {@code #loadBuilding(long , Callback)} will load the building which has the given id.
     *
     * @param buildingId The building id to be added.
     * @param buildingCallback The callback that handles the response.
     */
    public void loadBuilding(final long buildingId, @NonNull final Callback<Building> buildingCallback) {
        // A cached building is returned at once on the caller's thread without downloading. On a
        // miss, the building is loaded with isLoad true, which puts it in the loaded-building
        // cache without adding it to the map.
        Building building = LoadedBuildingCache.getCache().getBuilding(buildingId);
        if (building == null) {
            loadBuildingInternal(buildingId, buildingCallback, true);
        } else {
            buildingCallback.onSuccess(building);
        }
    }

    /**
     * {@code #addBuilding(long , Callback)} will add the building which has the given id.
     *
     * @param buildingId The building id to be added.
     * @param buildingCallback The callback that handles the response.
     */
    public void addBuilding(final long buildingId, @NonNull final Callback<Building> buildingCallback) {
        // isLoad false adds the loaded building to the map when one is set, and makes it current.
        loadBuildingInternal(buildingId, buildingCallback, false);
    }

    /**
     * Attaches a Building to a MapView
     *
     * @param building the building to attach to the map
     * @param map the map to attach the building to
     * @throws Exception when building is null of cannot be attached to the map
     */
    public void attachBuildingToMap(Building building, DorvofenMap map) throws Exception {
        if (map == null) {
            throw new Exception("Cannot attach building to map : map is null ");
        }
        if (building == null || !building.getBuildingOptions().areComplete()) {
            throw new Exception("Cannot attach building to map : building is null or building has incomplete data. ");
        }
        // Replacing the map drops every Building keyed for the old map, even when the same map is
        // passed again. buildingOptionsById is kept.
        if (this.map != null) {
            this.map = null;
            buildingsById.clear();
        }
        // Only a null map or a null or incomplete building is rejected, and both checks run before
        // any state changes.
        this.map = map;

        debugDotManager = new DebugDotManager(this.map, showDebugDots);
        building.setMap(map);
        Result result = MapCache.getCache().addToCache(building.getId());

        Long buildingId = result.getEntryRemoved();

        // An evicted entry of -1 means the cache dropped nothing. Any other id names the building
        // the cache dropped, and that building is detached before the new one is attached.
        // Detaching it may clear currentBuilding, which lets the check below make the new building
        // current.
        if (result.getSuccess() && buildingId != -1) {
            detachBuildingFromMap(buildingId, map);
        }

        map.attachBuilding(building);

        // An existing current building is kept. The attached building becomes current only when
        // none is set.
        if (currentBuilding == null) {
            currentBuilding = building;
        }

        buildingsById.put(building.getId(), building);
    }

    /**
     * Detach a Building from the MapView
     *
     * @param buildingId the id of the building to detach
     * @param map the map to detach the building from
     * @throws Exception when building is null or cannot be detached from the map
     */
    public void detachBuildingFromMap(long buildingId, DorvofenMap map) throws Exception {
        if (map == null) {
            throw new Exception("Cannot detach building from map : map is null ");
        }
        this.map = map;
        if (currentBuilding != null && currentBuilding.getId() == buildingId) {
            Floor floor = currentBuilding.getSelectedFloor();
            floor.remove();
            currentBuilding.detach();
            currentBuilding.onRecycle();
            currentBuilding = null;
        } else {
            Building b = LoadedBuildingCache.getCache().getBuilding(buildingId);
            if (b != null) {
                Floor floor = b.getSelectedFloor();
                floor.remove();
                b.detach();
            }
        }

        MapCache.getCache().remove(buildingId);

        this.map.removeBuilding(buildingId);

        buildingsById.remove(buildingId);
        buildingOptionsById.remove(buildingId);
    }

    /**
     * {@code #loadCampus(long, Callback)} will load the campus based on the given id.
     *
     * @param campusId The campus id to be added.
     * @param campusCallback The callback that handles the response.
     */
    public void loadCampus(final long campusId, @NonNull final Callback<Campus> campusCallback) {

        Log.d(TAG, "Starting to load campus with id: " + campusId);

        campusRepository.getBuildingForCampus(campusId, new Callback<CampusData>() {

            @Override
            public void onSuccess(CampusData campusData) {
                try {

                    // Only the campus's main building is put on the map, cached and made current.
                    // The other buildings become plain Building objects for the Campus, outside
                    // the map and caches.
                    BuildingData buildingData = campusData.getCampusBuildingData();
                    BuildingOptions buildingOptions = NetworkTranslator.toBuildingOptions(buildingData.getBuilding());
                    buildingOptions.types(buildingData.getPoiTypesMap());

                    // POI types from the campus replace those of any earlier load.
                    allPoiTypes.clear();
                    allPoiTypes.addAll(buildingData.getPoiTypes());

                    // Set all of the building data to the navigation module
                    navigationModule.setBuildingData(buildingData.getPoints(),
                            buildingData.getPointsArray(),
                            buildingData.getSegments());
                    // If the paths are loaded, hand them to the navigation module
                    if (buildingData.getPaths().length > 0) {
                        navigationModule.setPaths(buildingData.getPaths());
                    }
                    // Same with the accessible paths
                    if (buildingData.getAccessiblePaths().length > 0) {
                        navigationModule.setAccessiblePaths(buildingData.getAccessiblePaths());
                    }
                    MappingAnalytics.sendBuildingLoaded(buildingOptions.getId(),
                            buildingOptions.getName(), buildingOptions.getVenueGuid());

                    buildingOptionsById.put(buildingOptions.getId(), buildingOptions);
                    LoadedBuildingCache cache = LoadedBuildingCache.getCache();
                    // With no map set, this throws inside the try, and the failure reaches
                    // campusCallback.onFailure. The options were already recorded by then.
                    currentBuilding = map.addBuilding(buildingOptions);
                    cache.addBuilding(currentBuilding);
                    buildingsById.put(currentBuilding.getId(), currentBuilding);

                    List<Building> associatedBuildings = new ArrayList<>();

                    for(BuildingData data : campusData.getAllBuildingsData()) {
                        BuildingOptions options = NetworkTranslator.toBuildingOptions(data.getBuilding());
                        associatedBuildings.add(new Building(context, options));
                    }
                    Campus campus = new Campus(currentBuilding, associatedBuildings);

                    campusCallback.onSuccess(campus);

                } catch (Exception ex) {
                    Log.e(TAG, String.valueOf(ex.getMessage()));
                    campusCallback.onFailure(ex);
                }
                // This line runs after both success and failure inside onSuccess.
                Log.d(TAG, "Finished loading campus with id: " + campusId);
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                campusCallback.onFailure(throwable);
            }
        });
    }

    /**
     * Attach a {@link PwLocationProvider} to this manager so we can instance the {@link LocationManager}.
     *
     * @param locationProvider the {@link PwLocationProvider} to be added.
     * @param building         the {@link Building} to enable blue dot on.
     */
    public void setLocationProvider(PwLocationProvider locationProvider, Building building) {
        Log.d(TAG, "***** Setting location provider");
        this.locationProvider = locationProvider;
        // With no building, the location manager is dropped. Blue-dot calls then only log or
        // return defaults, and new listeners are queued again.
        if (building == null) {
            Log.e(TAG, "Building can not be null when initializing locationManager");
            if (locationManager != null) {
                locationManager.stop();
            }
            locationManager = null;
            return;
        }

        // The previous manager is stopped before it is replaced.
        if (locationManager != null) {
            Log.d(TAG, "Stopping existing location manager");
            locationManager.stop();
        }

        locationManager = new LocationManager.Builder().bluedotEnable(true).bluedotSmooth(true).build(
                this.locationProvider, jwtAuthInterceptor, map, building, deviceIdRepository, Dispatchers.getIO(), Dispatchers.getMain(), environment);
        // The new manager follows floor changes on the given building as well as the forwarded
        // listeners.
        building.addOnFloorChangedListener(locationManager);

        // Queued floor listeners are handed to every new LocationManager and stay queued. Queued
        // location listeners are handed over once and the queue is then emptied, so a later
        // provider change does not carry them over. Listeners added while a LocationManager exists
        // are never queued.
        for (Building.OnFloorChangedListener listener : floorChangeListeners) {
            locationManager.addFloorChangedListener(listener);
        }

        for (LocationManager.LocationListener listener : locationListeners) {
            locationManager.addOnLocationUpdateListener(listener);
        }
        locationListeners.clear();
    }

    /**
     * Sets the mode for the users' location icon on the map.  Allows easy switching between
     * following the user (compass rotation) without moving the camera or also moving the camera
     * to the user.
     *
     * @param mode one of {@link #MODE_NORMAL}, {@link #MODE_LOCATE_ME}, or {@link #MODE_FOLLOW_ME}
     */
    @SuppressWarnings("unused")
    public void setMyLocationMode(int mode) {
        if (locationManager != null){
            locationManager.setMyLocationMode(mode);
        }
    }

    /**
     * Gets the current mode of the user location marker drawn on the map.
     *
     * @return mode of the user location marker on the map
     * such as {@link #MODE_NORMAL}, {@link #MODE_LOCATE_ME}, or {@link #MODE_FOLLOW_ME}
     */
    @SuppressWarnings("unused")
    public int getMyLocationMode() {
        // Without a location manager the mode reads as 0, which is MODE_NORMAL.
        int mode = 0;
        if (locationManager != null) {
            mode = locationManager.getMyLocationMode();
        }
        return mode;
    }

    /**
     * Enable/disable use of {@link LocationManager} if the current building supports bluedot.
     * When set to true, bluedot will be enabled. When set to false, bluedot will be disabled.
     * @param enabled whether or not to use the {@link LocationManager}
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationManager == null) {
            Log.w(TAG, "Can't enable my location without locationManager");
            return;
        }

        if (enabled) {
            // The animator pool is reset before updates start.
            animatorPool.addResetTask();
            locationManager.start();
        } else {
            locationManager.stop();
        }
        // The debug-info receiver is registered and unregistered together with location updates.
        startOrStopBroadcastReceiver(enabled);
    }

    /**
     * Check whether the {@link LocationManager} is currently listening for updates.
     *
     * @return whether the location manager is currently listening for updates.
     */
    public boolean isMyLocationEnabled() {
        return locationManager != null && locationManager.isListeningForLocationUpdates();
    }

    /**
     * Attaches a {@link Building.OnFloorChangedListener} to the underlying locationManager.
     *
     * @param floorChangedListener       the listener to run when the floor changes.
     */
    @Deprecated
    public void setFloorChangedListener(Building.OnFloorChangedListener floorChangedListener) {
        addFloorChangedListener(floorChangedListener);
    }

    /**
     * Attaches a {@link Building.OnFloorChangedListener} to the underlying locationManager.
     * Multiple listeners can now be added so this method name is more descriptive.
     *
     * @param floorChangedListener the listener to run when the floor changes.
     */
    public void addFloorChangedListener(Building.OnFloorChangedListener floorChangedListener) {
        if (floorChangedListener == null) { return; }
        // Listeners added before a location manager exists are queued and handed over when one is
        // built.
        if (locationManager != null) {
            locationManager.addFloorChangedListener(floorChangedListener);
        } else {
            floorChangeListeners.add(floorChangedListener);
        }
    }

    /**
     * Removes a {@link Building.OnFloorChangedListener} from the locationManager.
     *
     * @param floorChangedListener the listener to be removed.
     */
    public void removeFloorChangedListener(Building.OnFloorChangedListener floorChangedListener) {
        if (locationManager != null) {
            locationManager.removeFloorChangedListener(floorChangedListener);
        } else {
            floorChangeListeners.remove(floorChangedListener);
        }
    }

    /**
     * Set the map on the DorvofenMapManager for navigation
     *
     * @param dorvofenMap the map to set
     */
    public void setDorvofenMap(DorvofenMap dorvofenMap) {
        if (map != null) {
            this.map = null;
            buildingsById.clear();
        }
        this.map = dorvofenMap;

        debugDotManager = new DebugDotManager(dorvofenMap, showDebugDots);

        // Every stored BuildingOptions is replayed with no callback. With a non-null map, each
        // replay adds its building to the map and makes it current. LongSparseArray iterates keys
        // in ascending order, so with ids 7 and 12 stored, building 12 ends up as currentBuilding.
        // With a null map, the options only go to the loaded-building cache, and currentBuilding
        // is left alone.
        for (int i = 0; i < buildingOptionsById.size(); i++) {
            BuildingOptions bo = buildingOptionsById.valueAt(i);
            onBuildingOptions(bo, null, false);
        }
    }

    /**
     * Find routes between points
     *
     * @param startPointId start point of route
     * @param endPointId   end point of route
     * @param isAccessible whether or not we should respect ADA compliance for paths (ramps and no stairs)
     * @return {@link Router} object holding path data from end point to start point
     */
    public Router findRoutes(long startPointId, long endPointId, boolean isAccessible) {
        // Overloads without customPoiOptions pass null.
        return navigationModule.findRoutes(startPointId, endPointId, isAccessible, null);
    }

    /**
     * Find routes between points
     *
     * @param startPointId start point of route
     * @param endPointId   end point of route
     * @param isAccessible whether or not we should respect ADA compliance for paths (ramps and no stairs)
     * @param customPoiOptions custom points to take into account, may be null
     * @return {@link Router} object holding path data from end point to start point
     */
    public Router findRoutes(long startPointId, long endPointId, boolean isAccessible, List<PointOptions> customPoiOptions) {
        return navigationModule.findRoutes(startPointId, endPointId, isAccessible, customPoiOptions);
    }

    /**
     * Find routes between a latlng and an end point id
     *
     * @param startLatLng  start point of route
     * @param endPointId   end point of route
     * @param startFloorId floorId to use as the start of the route from the starting latlng
     * @param isAccessible whether or not we should respect ADA compliance for paths (ramps and no stairs)
     * @return {@link Router} object holding path data from end point to start point
     */
    public Router findRoutes(LatLng startLatLng, long endPointId, long startFloorId, boolean isAccessible) {
        return navigationModule.findRoutes(startLatLng, endPointId, startFloorId, isAccessible, null);
    }

    /**
     * Find routes between a latlng and an end point id
     *
     * @param startLatLng  start point of route
     * @param endPointId   end point of route
     * @param startFloorId floorId to use as the start of the route from the starting latlng
     * @param isAccessible whether or not we should respect ADA compliance for paths (ramps and no stairs)
     * @param customPoiOptions custom points to take into account, may be null
     * @return {@link Router} object holding path data from end point to start point
     */
    public Router findRoutes(LatLng startLatLng, long endPointId, long startFloorId, boolean isAccessible, List<PointOptions> customPoiOptions) {
        return navigationModule.findRoutes(startLatLng, endPointId, startFloorId, isAccessible, customPoiOptions);
    }

    /**
     * Find routes between point to a latlng
     *
     * @param startPointId  start point of route
     * @param endLatLng     end point of route
     * @param endFloorId    The floor id to use as the end of the route
     * @param isAccessible  whether or not we should respect ADA compliance for paths (ramps and no stairs)
     * @return {@link Router} object holding path data from end point to start point
     */
    public Router findRoutes(long startPointId, LatLng endLatLng, long endFloorId, boolean isAccessible) {
        return navigationModule.findRoutes(startPointId, endLatLng, endFloorId, isAccessible, null);
    }

    /**
     * Find routes between point to a latlng
     *
     * @param startPointId  start point of route
     * @param endLatLng     end point of route
     * @param endFloorId    The floor id to use as the end of the route
     * @param isAccessible  whether or not we should respect ADA compliance for paths (ramps and no stairs)
     * @param customPoiOptions custom points to take into account, may be null
     * @return {@link Router} object holding path data from end point to start point
     */
    public Router findRoutes(long startPointId, LatLng endLatLng, long endFloorId, boolean isAccessible, List<PointOptions> customPoiOptions) {
        return navigationModule.findRoutes(startPointId, endLatLng, endFloorId, isAccessible, customPoiOptions);
    }

    /**
     * Find routes between latlngs
     *
     * @param startLatLng  start point of route
     * @param endLatLng    end point of route
     * @param endFloorId   The floor id to use as the end of the route
     * @param startFloorId The floor id to use as the start of the route
     * @param isAccessible whether or not we should respect ADA compliance for paths (ramps and no stairs)
     * @return {@link Router} object holding path data from end point to start point
     */
    public Router findRoutes(LatLng startLatLng, LatLng endLatLng, long endFloorId, long startFloorId, boolean isAccessible) {
        // Floor ids arrive end first, then start, and are passed on in that order.
        return navigationModule.findRoutes(startLatLng, endLatLng, endFloorId, startFloorId, isAccessible, null);
    }

    /**
     * Find routes between latlngs
     *
     * @param startLatLng  start point of route
     * @param endLatLng    end point of route
     * @param endFloorId   The floor id to use as the end of the route
     * @param startFloorId The floor id to use as the start of the route
     * @param isAccessible whether or not we should respect ADA compliance for paths (ramps and no stairs)
     * @param customPoiOptions custom points to take into account, may be null
     * @return {@link Router} object holding path data from end point to start point
     */
    public Router findRoutes(LatLng startLatLng, LatLng endLatLng, long endFloorId, long startFloorId, boolean isAccessible, List<PointOptions> customPoiOptions) {
        return navigationModule.findRoutes(startLatLng, endLatLng, endFloorId, startFloorId, isAccessible, customPoiOptions);
    }

    /**
     * Configure your customizable navigation elements
     *
     * @param routeOptions {@link RouteOptions} to use for your custom navigation
     * @return a {@link Navigator} object to start navigation using
     */
    public Navigator navigate(RouteOptions routeOptions) {
        // navigate needs a map; navigateWithoutMap builds the Navigator from the context instead.
        // Both pass locationManager as is, even when it is null.
        if (map == null){
            throw new IllegalStateException("DorvofenMap must be set before navigating.");
        }
        return new Navigator(map, routeOptions, locationManager, currentToleranceLevel, currentBuilding, animatorPool);
    }

    public Navigator navigateWithoutMap(RouteOptions routeOptions) {
        return new Navigator(context, routeOptions, locationManager, currentToleranceLevel, currentBuilding, animatorPool);
    }

    /**
     * Retrieves a previously set {@link PointOptions} by its name.
     *
     * @param name The point's name.
     * @return POI if found; {@code null} otherwise.
     **/
    @SuppressWarnings("UnusedDeclaration")
    public PointOptions getPointByTitle(String name) {
        // A map and a non-null name are required. The first case-insensitive match is returned, in
        // building, floor and point order.
        for (Building building : map.getBuildings()) {
            for (FloorOptions fo : building.getFloorOptions()) {
                for (PointOptions po : fo.getPoiOptions()) {
                    if (name.equalsIgnoreCase(po.getName())) {
                        return po;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Retrieves a previously set {@link PointOptions} by its ID.
     *
     * @param pointId The point ID.
     * @return POI if found; {@code null} otherwise.
     **/
    public PointOptions getPoint(long pointId) {
        // A map is required, and the first point with the id is returned.
        for (Building building : map.getBuildings()) {
            for (FloorOptions fo : building.getFloorOptions()) {
                for (PointOptions po : fo.getPoiOptions()) {
                    if (pointId == po.getId()) {
                        return po;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the current set {@link RouteConfig}.
     *
     * @return The current set {@link RouteConfig}.
     **/
    public RouteConfig getRouteConfig() {
        return map != null ? map.getRouteConfig() : null;
    }

    /**
     * Sets a {@link RouteConfig} for the map.
     *
     * @param routeConfig The {@link RouteConfig}.
     **/
    @SuppressWarnings("UnusedDeclaration")
    public void setRouteConfig(RouteConfig routeConfig) {
        if (map != null) {
            map.setRouteConfig(routeConfig);
        }
    }

    /**
     * @return The list of {@link PoiType}s that were retrieved when loading a building.
     */
    public List<PoiType> getAllPoiTypes() {
        // This is the live list, which is cleared and refilled on every building or campus load.
        return allPoiTypes;
    }

    /**
     * Enables or disables the pressure sensor prohibits floor changes via pressure sensor when disabled.
     *
     * @param enabled true when floor transitions should be enabled.
     */
    public void setFloorTransitionMode(boolean enabled) {
        if (locationManager == null) {
            Log.w(TAG, "Can't enable pressure sensor without locationManager");
            return;
        }
        locationManager.setFloorTransitionMode(enabled);
    }

    /**
     * Returns whether or not the blue dot is visible on a floor.
     *
     * @return whether or not the blue dot is visible on a floor.
     */
    @SuppressWarnings("UnusedDeclaration")
    public boolean isBluedotVisibleOnFloor() {
        return locationManager != null && locationManager.isBluedotVisibleOnFloor();
    }

    /**
     * Returns whether the blue dot is visible on the map.
     *
     * @return whether the blue dot is visible on the map.
     */
    @SuppressWarnings("UnusedDeclaration")
    public boolean isBluedotVisibleOnMap() {
        return locationManager != null && locationManager.isBluedotVisibleOnMap();
    }

    /**
     * Adds an {@link LocationManager.LocationListener} to the
     * associated {@link LocationManager}. If the {@link LocationManager}
     * is not already set when adding, it will automatically be added
     * when the {@link LocationManager} is instantiated.
     *
     * @param locationListener the {@link LocationManager.LocationListener} to add
     */
    public void addLocationUpdateListener(LocationManager.LocationListener locationListener) {
        if (locationListener == null) {
            return;
        }
        if (locationManager != null) {
            locationManager.addOnLocationUpdateListener(locationListener);
        } else {
            locationListeners.add(locationListener);
        }
    }

    /**
     * Removes a {@link LocationManager.LocationListener} from
     * the {@link LocationManager}.
     *
     * @param locationListener the listener to remove
     */
    public void removeLocationUpdateListener(LocationManager.LocationListener locationListener) {
        if (locationManager != null) {
            locationManager.removeOnLocationUpdateListener(locationListener);
        } else {
            locationListeners.remove(locationListener);
        }
    }

    /**
     * Set the {@link IconProvider} for your Building Icons.
     * Passing {@code null} resets the icon provider.
     *
     * @param iconProvider your implementation of the {@link IconProvider} interface
     */
    @SuppressWarnings("unused")
    public void setIconProvider(IconProvider iconProvider) {
        IconManager iconManager = IconManager.getManager();
        if (iconProvider != null) {
            iconManager.setIconProvider(iconProvider);
        } else {
            iconManager.resetIconProvider();
        }
    }

    /**
     * Gets the current blue dot acquisition time
     *
     * @return the blue dot acquisition time
     */
    @SuppressWarnings("unused")
    public long getBlueDotAcquisitionTime() {

        if (locationManager == null){
            return 0;
        }

        // Analytics for acquisition time is sent on every call that has a map, a current building
        // and a location.
        if (map != null && currentBuilding != null && getCurrentLocation() != null){
            MappingAnalytics.sendBlueDotAcquisitionTime(currentBuilding.getId(), currentBuilding.getName(),
                    getCurrentLocation(), locationManager.getFirstUpdateTime());
        }
        return locationManager.getFirstUpdateTime();
    }

    /**
     * Gets the current {@link Location} of blue dot event. If bluedot is turned off,
     * this will return null.
     *
     * @return current {@link Location} based on the latest blue dot event
     */
    @Nullable
    @SuppressWarnings("unused")
    public Location getCurrentLocation() {
        Location location = null;
        // The result is null unless the manager is listening for updates.
        if (isMyLocationEnabled() && locationManager != null) {
            location = locationManager.getMyLocation();
        }
        return location;
    }

    /**
     * Gets the current building selected
     *
     * @return the currently selected building
     */
    public Building getCurrentBuilding() {
        return currentBuilding;
    }

    /**
     * Sets the current building
     * @param building the building to select in the map manager
     */
    public void setCurrentBuilding(long building) {
        // An id not in buildingsById leaves currentBuilding null.
        this.currentBuilding = buildingsById.get(building);
    }

    /**
     * Get this app's buildings full list of buildings
     *
     * @return a list of all buildings associated with this application
     */
    @SuppressWarnings("unused")
    @NonNull
    public List<NetworkBuilding> getBuildings() {
        return buildings;
    }

    /**
     * Convenience method to clear all data on the current building and the internal temporary cache.
     */
    private void clearCurrentBuildingData() {
        // Tile files are deleted even when no building is current.
        deleteTileCache();
        if (currentBuilding != null) {
            // Should remove floors and then recycle building
            long id = currentBuilding.getId();

            // A map must be set whenever a current building exists, since it is used here without
            // a check.
            map.removeBuilding(id);
            buildingOptionsById.remove(id);
            buildingsById.remove(id);

            // The map and id maps are updated now for the captured id. Floor removal, hiding,
            // detaching and recycling wait for the handler. The posted task acts on whatever
            // building is current when it runs.
            handler.post(() -> {
                if (currentBuilding != null) {
                    Floor sf = currentBuilding.getSelectedFloor();
                    if (sf != null) {
                        sf.remove();
                    }
                    currentBuilding.setVisible(false);
                    currentBuilding.detach();
                    currentBuilding.onRecycle();
                    currentBuilding = null;
                }
            });
        }
    }

    private void loadBuildingInternal(final long buildingId,
                                      @NonNull final Callback<Building> buildingCallback,
                                      final boolean isLoad) {
        String url = constructUrl(buildingId);
        DownloadManager downloadManager = new DownloadManager(
                repository.getDownloadBase(),
                environment
        );

        // Work runs on the IO scheduler, and results are delivered on the main scheduler. The
        // disposable is tracked so onDestroy can cancel a pending load.
        Disposable disposable = downloadManager.downloadBuilding(
                buildingId,
                url,
                preferences,
                jwtAuthInterceptor
        ).observeOn(schedulers.getMain())
                .subscribeOn(schedulers.getIo())
                .subscribeWith(new DisposableMaybeObserver<String>() {
                    @Override
                    public void onSuccess(String decryptionKey) {
                        // Clean up the previous building before loading the new one
                        clearCurrentBuildingData();
                        //Add Bundle
                        BuildingBundleManager buildingBundleManager = new BuildingBundleManager(
                                context, rootDir, schedulers, environment
                        );
                        File bundle = repository.getBundle(buildingId);
                        String buildingIds = buildingBundleManager.addBundle(
                                String.valueOf(buildingId),
                                bundle,
                                decryptionKey
                        );
                        if (buildingIds.isEmpty()) {
                            // An empty result means the bundle could not be opened with the given key
                            String failureMessage = "Decryption key was invalid";
                            Log.e(TAG, failureMessage);
                            buildingCallback.onFailure(new Exception(failureMessage));
                        } else {
                            onBuilding(buildingId, buildingCallback, isLoad);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error or an empty result both fall back to the bundle already stored
                        // for this id.
                        loadCachedBuilding(buildingId, buildingCallback, isLoad);
                    }

                    @Override
                    public void onComplete() {
                        loadCachedBuilding(buildingId, buildingCallback, isLoad);
                    }
                });

        disposablesManager.add(disposable);
    }

    /**
     * Attempts to load a previously downloaded building.
     *
     * @param buildingId building id identifier
     * @param buildingCallback callback to receive onSuccess (Building) if successful
     * @param isLoad whether or not the building was loaded using a load call or set call
     */
    private void loadCachedBuilding(
            final long buildingId,
            @NonNull final Callback<Building> buildingCallback,
            final boolean isLoad
    ) {
        onBuilding(buildingId, buildingCallback, isLoad);
    }


    private void onBuilding(long buildingId, @NonNull final Callback<Building> buildingCallback, final boolean isLoad) {
        Log.d(TAG, "/// --> Starting to initialized the building");
        Log.d(TAG, "Creating building object from building bundle");

        // This fails only when a map is set without a context. With no map, loading goes on and
        // the building is cached without being drawn.
        if (map != null && context == null) {
            buildingCallback.onFailure(new IllegalArgumentException("Map context was null"));

            return;
        }

        final BuildingBundleManager bundle = new BuildingBundleManager(this.context, rootDir, schedulers, environment);
        Disposable disposable = bundle.loadBuildingGeneric(String.valueOf(buildingId))
                .observeOn(schedulers.getMain())
                .subscribeOn(schedulers.getIo())
                .subscribeWith(new DisposableSingleObserver<BuildingOptions>() {
                    @Override
                    public void onSuccess(BuildingOptions options) {
                        if (options == null) {
                            buildingCallback.onFailure(new IllegalArgumentException("Building returned was null"));
                        } else {
                            // POI types are replaced, not merged, so they always reflect the most
                            // recently loaded building or campus.
                            allPoiTypes.clear();

                            allPoiTypes.addAll(bundle.getAllPoiTypes());

                            // Set all of the building data to the navigation module
                            navigationModule.setBuildingData(bundle.getPointsList(), bundle.getAllPoints(), bundle.getAllSegments());
                            // If the paths are loaded, hand them to the navigation module
                            if (bundle.pathsLoaded()) {
                                navigationModule.setPaths(bundle.getPaths());
                            }
                            // Same with the accessible paths
                            if (bundle.accessiblePathsLoaded()) {
                                navigationModule.setAccessiblePaths(bundle.getAccessiblePaths());
                            }
                            MappingAnalytics.sendBuildingLoaded(buildingId, options.getName(),
                                                                options.getVenueGuid());
                            // Posting defers building creation until the handler's thread is free,
                            // so the callback runs from there and not from this observer.
                            handler.post(() -> onBuildingOptions(options, buildingCallback, isLoad));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message of the original error is kept; the cause is not
                        // attached.
                        buildingCallback.onFailure(new IllegalArgumentException("Load building failure, Error = " + e.getMessage()));
                    }
                });

        disposablesManager.add(disposable);
    }

    private void logThread(String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.v(TAG, tag + " -- Running on Main Thread");
        } else {
            Log.v(TAG, tag + " --  NOT Running on Main Thread; Thread name : " + Thread.currentThread().getName() + " id : " + Thread.currentThread().getId());
        }

    }

    /**
     * cacheAdd carries the caller's isLoad flag. False with a map set adds the building to the map
     * and makes it current. Otherwise the building is only created in the loaded-building cache.
     * Either way it is recorded in buildingsById.
     */
    private void onBuildingOptions(BuildingOptions options, Callback<Building> callback, boolean cacheAdd) {
        logThread("onBuildingOptions");
        this.buildingOptionsById.put(options.getId(), options);

        LoadedBuildingCache cache = LoadedBuildingCache.getCache();

        try {
            Building building;
            // adds to map the first time
            if (this.map != null && !cacheAdd) {
                building = map.addBuilding(options);
                this.currentBuilding = building;
                cache.addBuilding(building);
            } else { // adds to map cache after its already loaded on the map
                building = cache.addBuilding(context, options);
            }
            this.buildingsById.put(building.getId(), building);
            // The callback is null when options are replayed from setDorvofenMap. Failures are
            // then only logged.
            if (callback != null) {
                callback.onSuccess(building);
            }
        } catch (Exception ex) {
            if (callback != null){
                callback.onFailure(ex);
            }
            Log.e(TAG, ex.getMessage());
        }
    }

    @Override
    public void onRawCompassInfoReceived(CompassDebugInfo compassInfo) {
        // Raw headings steer the camera only in follow-me mode while the managed compass is off.
        // The managed handler below covers the opposite case, so only one source rotates the
        // camera at a time.
        if (getMyLocationMode() == MODE_FOLLOW_ME && !managedCompassEnabled) {
            float newRotation = (float) compassInfo.getCompassHeading();
            // Only the bearing changes; target, zoom and tilt come from the current camera
            // position.
            CameraPosition camPos = CameraPosition.builder(map.getGoogleMap().getCameraPosition()).bearing(newRotation).build();
            animatorPool.addTask("raw",
                    map.getGoogleMap(), camPos);
        }
    }

    @Override
    public void onCompassInfoReceived(CompassDebugInfo info) {
        if (getMyLocationMode() == MODE_FOLLOW_ME && managedCompassEnabled) {
            float newRotation = (float) info.getCompassHeading();
            CameraPosition camPos = CameraPosition.builder(map.getGoogleMap().getCameraPosition()).bearing(newRotation).build();
            animatorPool.addTask("managed",
                    map.getGoogleMap(), camPos);
        }
    }

    @Override
    public void onDebugInfoReceived(LocationDebugInfo debugInfo) {
        if (showDebugDots && debugDotManager != null && debugInfo != null) {
            debugDotManager.addDebugDot(debugInfo);
        }
    }

    @Override
    public void onDebugInfoListReceived(List<LocationDebugInfo> debugInfoList, String eventType) {
        if (showDebugDots && debugDotManager != null && debugInfoList != null) {
            debugDotManager.addDebugDots(debugInfoList, eventType);
        }
    }

    /**
     * When this flag is set, location debugging dots are shown on the map
     *
     * @param showDebugDots true to show dots; false otherwise
     */
    public void showDebugDots(boolean showDebugDots) {
        // The flag is stored even without a DebugDotManager, so the next one created when a map is
        // attached or set starts with it.
        this.showDebugDots = showDebugDots;
        if (debugDotManager != null) {
            debugDotManager.showDebugDots(showDebugDots);
        } else {
            this.showDebugDots = showDebugDots;
        }
    }

    /**
     * Should the resources for this view be cleaned up
     */
    public void onDestroy() {
        // The cleanup posted by clearCurrentBuildingData may still run after the pending loads are
        // disposed.
        clearCurrentBuildingData();
        disposablesManager.dispose();
        if (locationManager != null) {
            locationManager.stop();
        }
        startOrStopBroadcastReceiver(false);
    }

    private void startOrStopBroadcastReceiver(boolean isStart) {

        // With no context, the receiver is neither registered nor unregistered.
        if (context != null) {
            if (isStart) {
                Log.d(TAG, "Registering debug info receiver");
                IntentFilter filter = new IntentFilter();
                filter.addAction("pw_compass_debug_info_received");
                filter.addAction("pw_debug_location_info_received");
                filter.addAction("pw_raw_compass_debug_info_received");

                // The receiver listens for the compass, raw compass and location debug actions
                // that feed the callbacks above.
                broadcastMgr.registerReceiver(debugInfoReceiver, filter);
                debugInfoReceiver.setRegistered(true);
            } else {
                // The registered flag makes a stop without a prior start only log.
                if (debugInfoReceiver.isRegistered()) {
                    Log.d(TAG, "Unregistering debug info receiver");
                    broadcastMgr.unregisterReceiver(debugInfoReceiver);
                    debugInfoReceiver.setRegistered(false);
                } else {
                    Log.d(TAG, "Cannot unregister receiver because it was never registered");
                }
            }
        }
    }

    private void deleteTileCache() {
        File tileDir = new File(context.getCacheDir(), "tile");
        // The external cache is tried only when the internal tile directory does not exist and
        // write permission is granted. When both exist, only the internal one is deleted.
        if (tileDir.exists()) {
            FileUtils.deleteRecursive(tileDir);
        } else {
            //Attempt to clear external cache
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                tileDir = new File(context.getExternalCacheDir(), "tile");
                if (tileDir.exists()) {
                    FileUtils.deleteRecursive(tileDir);
                }
            }

        }
    }

    /**
     * Set the timeout for falling back to the cached version of a building in the event of an error
     * when trying to download a new or updated version of the building designated by the building id
     * @param timeout the time in milliseconds before falling back to the cached version
     */
    public void setCacheFallbackTimeout(int timeout) {
        // The timeout is in milliseconds and is stored by the downloader.
        downloader.setCacheFallbackTimeout(timeout);
    }

    public int getCacheFallbackTimeout() {
        return downloader.getCacheFallbackTimeout();
    }

    /**
     * Enables or disables landmarks for paths on navigation
     *
     * @param enabled whether or not landmarks should be enabled
     */
    public void enableLandmarks(boolean enabled) {
        // navigationModule is set in the constructor, so the flag and the module stay in step.
        if (navigationModule != null) {
            landmarksEnabled = enabled;
            navigationModule.enableLandmarks(enabled);
        }
    }

    /**
     * Enables or disables oneway routing when navigating through unmagnetized paths.
     * Useful when routes may be blocked off.
     *
     * @param enabled whether or not to enable oneway routing optimization
     */
    @SuppressWarnings("unused")
    public void enableOnewayRouting(boolean enabled) {
        if (navigationModule != null) {
            navigationModule.enableOnewayRouting(enabled);
            onewayRoutingEnabled = enabled;
        }
    }

    /**
     * Gets the current state for oneway routing optimizations
     *
     * @return true if oneway routing optimizations are allowed in Routing graph creation
     */
    @SuppressWarnings("unused")
    public boolean isOnewayRoutingEnabled() {
        return onewayRoutingEnabled;
    }

    /**
     * Starts the blue dot sharing on the current building
     * <p>Make sure to have a {@link DorvofenMapManager#setLocationProvider(PwLocationProvider, Building)}
     * instance before calling this and also make sure you set the blue dot to enabled on the current
     * building via {@link DorvofenMapManager#setMyLocationEnabled(boolean)}</p>
     * <p>{@link DorvofenMapManager#updateDeviceName(String)} can also be of use to supply a pretty
     * device name so users can identify their locations on the shared bluedots visible to help find
     * specific people/objects</p>
     *
     * @param xApiKey  the X-API-KEY needed to initialize the sharing connection
     * @param location the location string that will be applied to all received blue dots
     */
    public void startSharingUserLocation(String xApiKey, String location) {
        if (locationManager == null) {
            Log.w(TAG, "locationManager not set");
            return;
        }
        locationManager.startSharingUserLocation(xApiKey, location);
    }

    /**
     * Stops sharing the blue dot location
     */
    public void stopSharingUserLocation() {
        if (locationManager == null) {
            Log.w(TAG, "locationManager not set");
            return;
        }
        locationManager.stopSharingUserLocation();
    }

    /**
     * Starts receiving update for the shared bluedots
     *
     * @param initialUpdateIntervalMillis the initial update interval to apply
     * @param sharedLocationCallback       the message handler to be notified with when data gets updated
     */
    public void startRetrievingSharedLocations(long initialUpdateIntervalMillis, SharedLocationCallback sharedLocationCallback) {
        if (locationManager == null) {
            Log.w(TAG, "locationManager not set");
            return;
        }
        locationManager.startRetrievingSharedLocations(initialUpdateIntervalMillis, sharedLocationCallback);
    }

    /**
     * Starts receiving update for the shared bluedots
     *
     * @param sharedLocationCallback       the message handler to be notified with when data gets updated
     */
    public void startRetrievingSharedLocations(SharedLocationCallback sharedLocationCallback) {
        if (locationManager == null) {
            Log.w(TAG, "locationManager not set");
            return;
        }
        locationManager.startRetrievingSharedLocations(sharedLocationCallback);
    }

    /**
     * Stop receiving shared locations
     */
    public void stopRetrievingSharedLocations() {
        if (locationManager == null) {
            Log.w(TAG, "locationManager not set");
            return;
        }
        locationManager.stopRetrievingSharedLocations();
    }

    /**
     * Update the bluedot device location name
     * <p>Useful to have a pretty name of the user's location instead of room #/id</p>
     *
     * @param name the new name for the user's blue dot
     */
    public void updateDeviceName(String name) {
        if (locationManager == null) {
            Log.w(TAG, "locationManager not set");
            return;
        }
        locationManager.updateDeviceName(name);
    }

    /**
     * Update the bluedot device location type
     * <p>Useful to separate the user's location from the rest of the bluedots</p>
     *
     * @param value the new type of the bluedots
     */
    public void updateDeviceType(String value) {
        if (locationManager == null) {
            Log.w(TAG, "locationManager not set");
            return;
        }
        locationManager.updateDeviceType(value);
    }

    /**
     * Animates the camera on map given by the user
     */
    public void animateCamera(final CameraUpdate update) {
        // A map must be set, and the update is queued under the "user" task name.
        animatorPool.addTask("user", map.getGoogleMap(), update);
    }

    /**
     * Animates the camera on map to the given position
     * @param position the position to animate the camera to
     */
    public void animateCamera(final CameraPosition position) {
        animatorPool.addTask("user", map.getGoogleMap(), position);
    }

    /**
     * Enable managed compass control by the developer.
     * Only takes effect when a location manager is set.
     *
     * @param enabled the flag to enable or disable this feature
     */
    public void enableManagedCompass(boolean enabled) {
        // The request is ignored while no location manager is set, and the flag keeps its previous
        // value.
        if (locationManager != null) {
            managedCompassEnabled = enabled;
        }
    }

    /**
     * Tells whether or not managed compass control is enabled.
     *
     * @return {@code true} if enabled; {@code false} otherwise
     */
    public boolean isManagedCompassEnabled() {
        // This reports false without a location manager, whatever the flag holds.
        return locationManager != null && managedCompassEnabled;
    }

    /**
     * Define the {@link Tolerance} level when trying to find match up a magnetic route with a walking
     * path.
     *
     * @param tolerance level to set
     */
    @SuppressWarnings("unused")
    public void setToleranceLevel(Tolerance tolerance) {
        this.currentToleranceLevel = tolerance;
    }

    /**
     * Does nothing.
     *
     * @param building the building to select in the map manager
     */
    @SuppressWarnings("unused")
    public void setCurrentBuilding(NetworkBuilding building) {
    }

    /**
     * Adds the given building by its id.
     *
     * @param newBuilding the building to add
     */
    @SuppressWarnings("unused")
    public void addBuilding(Building newBuilding, Callback<Building> buildingCallback) {
        // Only the id of the given Building is used. The building is loaded again from its bundle.
        addBuilding(newBuilding.getId(), buildingCallback);
    }
}
