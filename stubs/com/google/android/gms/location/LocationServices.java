/*
 * Stand-in for Play services' location entry point (play-services-location), whose clients talk to the
 * Play services app, which doesn't run here. It takes the place of the library's own class of the name.
 * The fused location client hands on the device's LocationManager (in a run, Robolectric's location
 * shadow): its newest last known location and its updates; the settings check answers from whether the
 * device's location is on; the geofencing client takes the geofences it is given and raises no
 * transitions (Play services computes those). Only the calls the app makes are answered.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class LocationServices {

    private LocationServices() { }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedClient(context);
    }

    public static GeofencingClient getGeofencingClient(Activity activity) {
        return new Geofences();
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new Geofences();
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new Settings(activity);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new Settings(context);
    }

    private static Task<Void> notCalled() {
        return Tasks.forException(new UnsupportedOperationException("not a call the app makes"));
    }

    /** The fused location client over the device's LocationManager. */
    @SuppressLint("MissingPermission")
    private static final class FusedClient implements FusedLocationProviderClient {
        private final LocationManager manager;
        private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

        FusedClient(Context context) {
            manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /** The newest last known location of the device's providers; a missing permission fails the task. */
        @Override
        public Task<Location> getLastLocation() {
            try {
                Location newest = null;
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
                }
                return Tasks.forResult(newest);
            } catch (SecurityException e) {
                return Tasks.forException(e);
            }
        }

        @Override
        public Task<Location> getLastLocation(LastLocationRequest request) {
            return getLastLocation();
        }

        /** Updates from each of the device's enabled providers, handed to the callback as location results. */
        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
            LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            removeLocationUpdates(callback);
            listeners.put(callback, listener);
            try {
                for (String provider : manager.getProviders(true)) {
                    if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                    manager.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, listener, looper != null ? looper : Looper.getMainLooper());
                }
                return Tasks.forResult(null);
            } catch (SecurityException e) {
                listeners.remove(callback);
                return Tasks.forException(e);
            }
        }

        @Override
        public Task<Void> removeLocationUpdates(LocationCallback callback) {
            LocationListener listener = listeners.remove(callback);
            if (listener != null) manager.removeUpdates(listener);
            return Tasks.forResult(null);
        }

        /** Updates go to the callback as they come: there is nothing batched to flush. */
        @Override
        public Task<Void> flushLocations() {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
            return Tasks.forException(new UnsupportedOperationException("not a call the app makes"));
        }

        @Override
        public Task<Location> getCurrentLocation(CurrentLocationRequest request, CancellationToken token) {
            return Tasks.forException(new UnsupportedOperationException("not a call the app makes"));
        }

        @Override
        public Task<LocationAvailability> getLocationAvailability() {
            return Tasks.forException(new UnsupportedOperationException("not a call the app makes"));
        }

        @Override
        public Task<Void> removeLocationUpdates(PendingIntent intent) {
            return notCalled();
        }

        @Override
        public Task<Void> removeLocationUpdates(com.google.android.gms.location.LocationListener listener) {
            return notCalled();
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, PendingIntent intent) {
            return notCalled();
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, com.google.android.gms.location.LocationListener listener, Looper looper) {
            return notCalled();
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, LocationCallback callback) {
            return notCalled();
        }

        @Override
        public Task<Void> requestLocationUpdates(LocationRequest request, Executor executor, com.google.android.gms.location.LocationListener listener) {
            return notCalled();
        }

        @Override
        public Task<Void> setMockLocation(Location location) {
            return notCalled();
        }

        @Override
        public Task<Void> setMockMode(boolean mockMode) {
            return notCalled();
        }

        /** No Play services API stands behind this client. */
        @Override
        public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
            return null;
        }
    }

    /** The settings check: met when the device's location is on, else a change the app can't make. */
    private static final class Settings implements SettingsClient {
        private final LocationManager manager;

        Settings(Context context) {
            manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
            if (!manager.isLocationEnabled()) {
                return Tasks.forException(new ApiException(new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)));
            }
            boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(Status.RESULT_SUCCESS,
                    new LocationSettingsStates(gps, network, false, manager.getAllProviders().contains(LocationManager.GPS_PROVIDER),
                            manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER), false))));
        }

        @Override
        public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
            return null;
        }
    }

    /** Takes the geofences; transitions are Play services' to raise, and none come. */
    private static final class Geofences implements GeofencingClient {
        @Override
        public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeGeofences(PendingIntent intent) {
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> removeGeofences(List<String> ids) {
            return Tasks.forResult(null);
        }

        @Override
        public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
            return null;
        }
    }
}
