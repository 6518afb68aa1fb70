/*
 * Publishes this device's location and polls other sharing devices' locations for one building.
 * startSharingUserLocation registers a listener on the LocationManager; each update carrying a
 * floor id extra is sent through SharedLocationUpdater with the stored device name and type.
 * startRetrievingSharedLocations calls updateMyFriends once per second on a Timer for one floor
 * and passes results to the callback. If polling is requested before any floor is known, the
 * callback is parked and the listener starts polling on its next floor-bearing update, so that
 * path needs sharing to be running.
 */
package com.dorvofen.mapping.bluedot;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.dorvofen.commons.core.Environment;
import com.dorvofen.commons.core.device.repository.DeviceIdRepository;
import com.dorvofen.mapping.model.Building;

import java.util.Timer;
import java.util.TimerTask;

import kotlinx.coroutines.CoroutineDispatcher;

import okhttp3.Interceptor;

public class SharingLocationManager {

    public final LocationManager locationManager;
    /**
     * -1 means no floor has been chosen for polling. Only the two-argument start sets this, and
     * stopping does not reset it, so a later one-argument start reuses the last floor.
     */
    public long floorId = -1;
    /**
     * Set together with savedCallback by the one-argument start while floorId is -1; the listener
     * consumes both on its next floor-bearing update.
     */
    public boolean shouldStartRetrievingSharedLocations = false;
    public SharedLocationCallback savedCallback;
    /**
     * Polling period in milliseconds for the fixed-rate Timer.
     */
    public static final int UPDATE_USER_LOCATIONS_INTERVAL = 1000;
    public Building building;
    public SharedLocationUpdater sharedLocationUpdater;
    public String deviceName;
    public String deviceType;

    public SharingLocationManager(LocationManager locationManager, Interceptor interceptor,
                                  Building building, DeviceIdRepository deviceIdRepository,
                                  CoroutineDispatcher ioDispatcher,
                                  CoroutineDispatcher computationDispatcher,
                                  Environment environment) {
        this.locationManager = locationManager;
        this.building = building;
        sharedLocationUpdater = new SharedLocationUpdater(interceptor, deviceIdRepository, ioDispatcher, computationDispatcher, environment);
    }

    public static final String TAG = "SharingLocationManager";

    /**
     * This TimerTask is for calling WebServices at a specific interval to retrieve the sharing
     * users' current locations.
     */
    public TimerTask updateSharedLocationsTask;

    /**
     * This Timer schedules a task to retrieve locations of sharing users.
     */
    public Timer updateSharedLocationsTimer;

    /**
     * This listener is used for updating the user's own location.
     */
    public LocationManager.LocationListener sharingUserLocationListener = new LocationManager.LocationListener() {
        @Override
        public void onLocationUpdate(Location location) {
            // Updates without extras or without a floor id are dropped, so nothing is published
            // and a parked start stays parked.
            if (location == null || location.getExtras() == null)
                return;
            Bundle bundle = location.getExtras();
            if (!bundle.containsKey("com.dorvofen.location.LocationExtras.FloorId"))
                return;

            // This local floorId shadows the field; the field changes only when polling starts
            // below.
            long floorId = bundle.getLong("com.dorvofen.location.LocationExtras.FloorId");
            sharedLocationUpdater.updateMyLocation(building.getId(), floorId, deviceName, deviceType, location.getLatitude(), location.getLongitude());

            // The flag is cleared before starting so a later update cannot start polling again.
            // For example, a request made while floorId is -1, followed by an update on floor 3,
            // polls floor 3 with the saved callback.
            if (shouldStartRetrievingSharedLocations) {
                shouldStartRetrievingSharedLocations = false;
                startRetrievingSharedLocations(floorId, savedCallback);
                savedCallback = null;
            }
        }
    };

    /**
     * Start a service to get locations of all sharing users on the given floor at the given interval.
     *
     * @param floorId  the floorId used for sharing locations.
     * @param callback the result callback.
     */
    public void startRetrievingSharedLocations(final long floorId, final SharedLocationCallback callback) {
        Log.d(TAG, "Start retrieving shared locations");
        this.floorId = floorId;
        // The previous Timer and task are cancelled first to avoid parallel polling.
        stopRetrievingSharedLocations();
        updateSharedLocationsTask = new TimerTask() {
            @Override
            public void run() {
                // The floor is captured when the task is built, so later floor changes are not
                // followed until polling is restarted.
                sharedLocationUpdater.updateMyFriends(building.getId(), String.valueOf(floorId), callback);
            }
        };
        // A new Timer is created on each call.
        updateSharedLocationsTimer = new Timer();
        // A delay of 0 runs the first request at once, then every 1000 ms on the Timer's own
        // thread. A cancelled Timer throws IllegalStateException if scheduled again, so the
        // instance must be replaced first.
        updateSharedLocationsTimer.scheduleAtFixedRate(updateSharedLocationsTask, 0, UPDATE_USER_LOCATIONS_INTERVAL);
    }

    /**
     * Start a service to share user's location to other users.
     */
    public void startSharingUserLocation(String deviceName, String deviceType) {
        if (locationManager == null) {
            Log.w(TAG, "Can't share user location without locationManager");
            return;
        }
        Log.d(TAG, "Start sharing user location");
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        // Name and type are stored before registering so the first published update already
        // carries them.
        locationManager.addOnLocationUpdateListener(sharingUserLocationListener);
    }

    public void stopRetrievingSharedLocations() {
        Log.d(TAG, "Stop retrieving shared locations");
        if (updateSharedLocationsTask != null) {
            updateSharedLocationsTask.cancel();
        }
        if (updateSharedLocationsTimer != null) {
            // Cancelling the Timer ends its thread; floorId and any parked callback are left
            // unchanged.
            updateSharedLocationsTimer.cancel();
        }
    }

    public void stopSharingUserLocation() {
        if (locationManager == null) {
            Log.w(TAG, "Can't stop sharing user location without locationManager");
            return;
        }
        Log.d(TAG, "Stop sharing user location");
        // Only publishing stops; polling keeps running until stopRetrievingSharedLocations is
        // called.
        locationManager.removeOnLocationUpdateListener(sharingUserLocationListener);
        deviceName = null;
        deviceType = null;
    }

    /**
     * A new name or type takes effect on the next published update.
     */
    public void updateDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void updateDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void startRetrievingSharedLocations(SharedLocationCallback callback) {
        // A second call before a floor is known replaces the saved callback.
        if (floorId == -1) {
            savedCallback = callback;
            shouldStartRetrievingSharedLocations = true;
        } else {
            startRetrievingSharedLocations(floorId, callback);
        }
    }
}
