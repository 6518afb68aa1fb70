/*
 * Facade over two collaborators: location calls are forwarded to MyLocationLayer, except
 * getFirstUpdateTime, which reads the provider directly, and sharing calls are forwarded to
 * SharingLocationManager. Only Builder.build sets sharingLocationManager, while the public
 * constructor creates just the layer, so the sharing methods need an instance from build. Floor
 * changes arrive through onFloorChanged and go first to the layer, then to each registered
 * listener.
 */
package com.dorvofen.mapping.bluedot;

import android.location.Location;

import com.dorvofen.commons.core.Environment;
import com.dorvofen.commons.core.device.repository.DeviceIdRepository;
import com.dorvofen.location_core.PwLocationProvider;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.model.Building;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineDispatcher;

import okhttp3.Interceptor;

/**
 * The blue dot of one building: draws the user's location from a {@link PwLocationProvider}
 * through a {@link MyLocationLayer}, tells floor changes on, and shares the location through a
 * {@link SharingLocationManager}. Made with {@link Builder}.
 */
public class LocationManager implements Building.OnFloorChangedListener {

    /**
     * Told of every location the blue dot takes.
     */
    public interface LocationListener {
        void onLocationUpdate(Location location);
    }

    /**
     * Told of each new location before listeners see it; it may change the location in place (for
     * example snap it to a route).
     */
    public interface ModifyLocationListener {
        void onNewLocation(Location location);
    }

    public static class Builder {
        /**
         * Both flags default to false and are applied to the layer by build.
         */
        public boolean bluedotEnable;
        public boolean bluedotSmooth;

        public Builder bluedotEnable(boolean bluedotEnable) {
            this.bluedotEnable = bluedotEnable;
            return this;
        }

        public Builder bluedotSmooth(boolean bluedotSmooth) {
            this.bluedotSmooth = bluedotSmooth;
            return this;
        }

        public LocationManager build(PwLocationProvider locationProvider, Interceptor interceptor, DorvofenMap map,
                                     Building building, DeviceIdRepository deviceIdRepository,
                                     CoroutineDispatcher ioDispatcher, CoroutineDispatcher computationDispatcher,
                                     Environment environment) {
            // Layer settings are applied right after construction, before the caller can start
            // updates.
            LocationManager locationManager = new LocationManager(locationProvider, map, building);
            locationManager.myLocationLayer.setBluedotEnable(bluedotEnable);
            locationManager.myLocationLayer.setBlueDotSmoothingEnabled(bluedotSmooth);
            // The sharing manager receives this LocationManager along with the interceptor, the
            // building, the device id source, both dispatchers and the environment.
            locationManager.sharingLocationManager = new SharingLocationManager(locationManager, interceptor, building,
                    deviceIdRepository, ioDispatcher, computationDispatcher, environment);
            return locationManager;
        }
    }

    public final PwLocationProvider locationProvider;
    public final MyLocationLayer myLocationLayer;
    /**
     * Not final: it is null after the plain constructor and is set by Builder.build.
     */
    public SharingLocationManager sharingLocationManager;
    /**
     * addFloorChangedListener keeps this list free of nulls and duplicates, and listeners are
     * notified in the order they were added.
     */
    public final List<Building.OnFloorChangedListener> floorChangedListeners = new ArrayList<>();

    public LocationManager(PwLocationProvider locationProvider, DorvofenMap map, Building building) {
        this.locationProvider = locationProvider;
        // The layer gets the same provider held above, so the location updates and
        // getFirstUpdateTime come from one source.
        this.myLocationLayer = new MyLocationLayer(locationProvider, map, building);
    }

    public void start() {
        myLocationLayer.requestLocationUpdates();
    }

    public void stop() {
        myLocationLayer.removeLocationUpdates();
    }

    public boolean isListeningForLocationUpdates() {
        return myLocationLayer.isListeningForLocationUpdates();
    }

    public void setMyLocationMode(int mode) {
        myLocationLayer.setMyLocationMode(mode);
    }

    public int getMyLocationMode() {
        return myLocationLayer.getMyLocationMode();
    }

    public Location getMyLocation() {
        return myLocationLayer.getMyLocation();
    }

    public long getFirstUpdateTime() {
        // Read straight from the provider rather than through the layer.
        return locationProvider.getFirstUpdateTime();
    }

    public void setFloorTransitionMode(boolean enabled) {
        myLocationLayer.setFloorTransitionMode(enabled);
    }

    public boolean isBluedotVisibleOnFloor() {
        return myLocationLayer.isBluedotVisibleOnFloor();
    }

    public boolean isBluedotVisibleOnMap() {
        return myLocationLayer.isBluedotVisibleOnMap();
    }

    public void setModifyLocationListener(ModifyLocationListener modifyLocationListener) {
        myLocationLayer.setModifyLocationListener(modifyLocationListener);
    }

    public void addOnLocationUpdateListener(LocationListener locationListener) {
        myLocationLayer.addOnLocationUpdateListener(locationListener);
    }

    public void removeOnLocationUpdateListener(LocationListener locationListener) {
        myLocationLayer.removeOnLocationUpdateListener(locationListener);
    }

    public void addFloorChangedListener(Building.OnFloorChangedListener listener) {
        // A null listener, or one already present, is ignored, so adding the same listener twice
        // still notifies it once.
        if (listener != null && !floorChangedListeners.contains(listener)) {
            floorChangedListeners.add(listener);
        }
    }

    public void removeFloorChangedListener(Building.OnFloorChangedListener listener) {
        // Removing a listener that is absent, or null, does nothing.
        floorChangedListeners.remove(listener);
    }

    /**
     * The blue dot layer follows the shown floor first, then the added listeners are told.
     */
    @Override
    public void onFloorChanged(Building building, long floorId) {
        myLocationLayer.onFloorChanged(building, floorId);
        // Iterates over a copy, so a listener can add or remove listeners during the callback
        // without a ConcurrentModificationException; such changes apply from the next floor
        // change.
        for (Building.OnFloorChangedListener listener : new ArrayList<>(floorChangedListeners)) {
            listener.onFloorChanged(building, floorId);
        }
    }

    public void startSharingUserLocation(String deviceName, String deviceType) {
        // Goes through the sharing manager that build sets; a manager made with the plain
        // constructor has none.
        sharingLocationManager.startSharingUserLocation(deviceName, deviceType);
    }

    public void stopSharingUserLocation() {
        sharingLocationManager.stopSharingUserLocation();
    }

    /**
     * The sharing manager polls at its own fixed interval, so the initial interval is not applied.
     */
    public void startRetrievingSharedLocations(long initialUpdateIntervalMillis, SharedLocationCallback callback) {
        sharingLocationManager.startRetrievingSharedLocations(callback);
    }

    public void startRetrievingSharedLocations(SharedLocationCallback callback) {
        sharingLocationManager.startRetrievingSharedLocations(callback);
    }

    public void stopRetrievingSharedLocations() {
        sharingLocationManager.stopRetrievingSharedLocations();
    }

    public void updateDeviceName(String name) {
        sharingLocationManager.updateDeviceName(name);
    }

    public void updateDeviceType(String type) {
        sharingLocationManager.updateDeviceType(type);
    }
}
