package com.dorvofen.mapping;

import android.content.Context;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.dorvofen.mapping.model.Building;
import com.dorvofen.mapping.model.BuildingOptions;
import com.dorvofen.mapping.model.Route;
import com.dorvofen.mapping.model.RouteConfig;
import com.dorvofen.mapping.model.RouteOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides methods for managing the state of the google map.
 */
public class DorvofenMap {
    public GoogleMap map;
    public RouteConfig routeConfig = new RouteConfig();
    /**
     * Holds at most one Building per id. addBuilding reuses an existing entry, while
     * attachBuilding replaces it.
     */
    public final LongSparseArray<Building> buildingsById;
    public Building currentBuilding = null;
    public Context context;
    /**
     * The single listener set on the GoogleMap. It fans camera events out to every registered
     * listener, so callers must register through this class instead of calling
     * setOnCameraChangeListener, which would replace it.
     */
    public DelegateOnCameraChangedListener listener = new DelegateOnCameraChangedListener();

    public static class DelegateOnCameraChangedListener implements GoogleMap.OnCameraChangeListener {
        public List<GoogleMap.OnCameraChangeListener> listeners = new ArrayList<>();

        /**
         * The constructor is private, so only DorvofenMap can create the delegate that gets
         * installed on the map.
         */
        private DelegateOnCameraChangedListener() {
        }

        public void addOnCameraChangedListener(GoogleMap.OnCameraChangeListener listener) {
            listeners.add(listener);
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // Listeners run in the order they were added. Adding or removing a listener from
            // inside a callback would change the list while it is being iterated.
            for (GoogleMap.OnCameraChangeListener cameraChangeListener : listeners) {
                cameraChangeListener.onCameraChange(cameraPosition);
            }
        }

        public void removeOnCameraChangedListener(GoogleMap.OnCameraChangeListener listener) {
            listeners.remove(listener);
        }
    }

    public DorvofenMap(Context context, GoogleMap map) {
        buildingsById = new LongSparseArray<>();
        this.map = map;
        // Installed before anything else can register, so camera events always reach the delegate.
        this.map.setOnCameraChangeListener(listener);
        // Google's own indoor floor maps are switched off, so they don't show alongside the
        // buildings drawn through this class.
        this.map.setIndoorEnabled(false);
        // Only the application context is kept, so the map does not hold a reference to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Gets the google maps instance associated with this indoor map.
     *
     * @return Google maps instance associated with this indoor map.
     */
    public GoogleMap getGoogleMap() {
        return map;
    }

    /**
     * Gets the RouteConfig
     *
     * @return The route configuration.
     */
    public RouteConfig getRouteConfig() {
        return routeConfig;
    }

    /**
     * Sets the RouteConfig
     *
     * @param routeConfig
     *            The route configuration
     */
    public void setRouteConfig(RouteConfig routeConfig) {
        this.routeConfig = routeConfig;
    }

    /**
     * Creates and adds a Building to the map, or returns the one already added with the same ID.
     *
     * @param options The set of parameters that define the Building.
     * @return The Building added to the map.
     */
    public Building addBuilding(BuildingOptions options) throws Exception {
        Building building = buildingsById.get(options.getId());

        if (building == null) {
            // The Building constructor receives this map before the building is stored, and it may
            // throw. If it does, the map and currentBuilding are left unchanged.
            building = new Building(this, options);
            buildingsById.put(options.getId(), building);
        }
        // Any add, new or existing, makes that building current, and addRoute uses it.
        currentBuilding = building;
        return building;

    }

    /**
     * Creates a Route for the current Building.
     *
     * @param options The set of parameters that define the Route.
     * @return A new Route added to the map.
     */
    public Route addRoute(RouteOptions options) {
        // currentBuilding is null if no building has been added or the current one was removed;
        // that null is passed straight to Route.
        return new Route(this, options, currentBuilding);
    }

    /**
     * Attach a building to the Dorvofen map
     *
     * @param building building to be attached
     */
    public void attachBuilding(Building building){
        // Replaces any building already stored under the same id, unlike addBuilding.
        buildingsById.put(building.getId(), building);
        this.currentBuilding = building;
    }

    /**
     * Gets the building with the associated ID
     *
     * @param buildingId the ID of the Building.
     * @return The building object
     */
    public Building getBuilding(long buildingId) {
        return buildingsById.get(buildingId);
    }

    /**
     * Gets a copy of the list of buildings being tracked on this map
     *
     * @return A list of all the buildings added to this map.
     */
    public List<Building> getBuildings() {
        // The new list is a snapshot. Adding or removing buildings later does not change it, but
        // the Building objects in it are shared.
        List<Building> l = new ArrayList<>(buildingsById.size());
        for (int i = 0; i < buildingsById.size(); i++) {
            l.add(buildingsById.valueAt(i));
        }
        return l;
    }

    /**
     * Remove the building associated with a certain building ID
     *
     * @param buildingId the building ID.
     */
    public void removeBuilding(long buildingId) {
        buildingsById.remove(buildingId);
        // Clears currentBuilding only when the removed id is the current one; removing any other
        // id leaves it set.
        if (currentBuilding != null && currentBuilding.getId() == buildingId) {
            currentBuilding = null;
        }
    }

    /**
     * Register a {@link GoogleMap.OnCameraChangeListener} for receiving camera change events.
     *
     * @param cameraChangeListener the callback to receive camera change events.
     */
    public void addOnCameraChangedListener(GoogleMap.OnCameraChangeListener cameraChangeListener) {
        listener.addOnCameraChangedListener(cameraChangeListener);
    }

    /**
     * Unregister a {@link GoogleMap.OnCameraChangeListener}
     *
     * @param cameraChangeListener the callback to no longer receive camera change events.
     */
    public void removeOnCameraChangedListener(GoogleMap.OnCameraChangeListener cameraChangeListener) {
        listener.removeOnCameraChangedListener(cameraChangeListener);
    }

    public Context getContext() {
        return context;
    }
}
