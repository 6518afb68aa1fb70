package epic.mychart.android.library.location;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

import epic.mychart.android.library.location.interfaces.LocationCallback2;

/**
 * A flexible source of user location.
 * <p>
 * This class maintains the most up to date location information possible and routes future updates to its listeners.
 * Ensure you have already requested appropriate permissions before using this class.
 */

public class UserLocationManager implements DefaultLifecycleObserver {

    // singleton instance reference
    private static UserLocationManager instance;
    /**
     * Always the application context when created through getInstance, so the singleton does not
     * hold on to an activity.
     */
    private final Context context;

    // location provider
    private FusedLocationProviderClient locationClient;
    private Location lastLocation;

    // listener
    private LocationCallback2 listener;

    public static synchronized UserLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    public UserLocationManager(Context context) {
        this.context = context;
        // The field is always null in a new object, so this check always passes and the client is
        // always created here.
        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        // Unregisters itself and drops the listener, so no callbacks reach an owner that has been
        // destroyed.
        owner.getLifecycle().removeObserver(this);

        listener = null;
    }


    /**
     * Gets the last available location.
     * If none is known yet, the last known location is requested for later calls.
     *
     * @return The last location if known.
     */
    public Location getLocation() {
        // Returns the cached value immediately. The asynchronous fetch only fills the cache for a
        // later call, so the first call may return null.
        if (lastLocation == null && PermissionUtil.checkPermission(context, PermissionGroup.LOCATION)) {
            locationClient.getLastLocation()
                    .addOnSuccessListener(this::updateLastLocation);
        }
        return lastLocation;
    }


    /**
     * Begin listening for location updates.
     * If a listener is set, it will be updated immediately if the current Location information appears fresh.
     * Otherwise the Location returned from the {@link FusedLocationProviderClient#getLastLocation()} API is used,
     * and an active location request is initiated only if that Location is null.
     *
     * @param owner    The lifecycle owner that provides the context to this listener.
     * @param listener The listener for location updates.
     */
    public void startListening(LifecycleOwner owner, LocationCallback2 listener) {
        // A null listener leaves any earlier listener in place and does not register with the
        // owner.
        if (listener != null) {
            owner.getLifecycle().addObserver(this);
            this.listener = listener;
        }
        fetchLocation();
    }

    /**
     * Checks the location services settings before listening for location updates.
     * The listener is told the result of the settings check; if the check succeeds,
     * location is then fetched as in {@link #startListening(LifecycleOwner, LocationCallback2)}.
     *
     * @param owner    The lifecycle owner that provides the context to this listener.
     * @param listener The listener for location updates.
     */
    public void startWithSettingsCheck(LifecycleOwner owner, LocationCallback2 listener) {
        owner.getLifecycle().addObserver(this);
        this.listener = listener;
        requestSettingsCheck();
    }

    /**
     * Begin listening for location updates without a listener.
     *
     * @param owner The lifecycle owner that provides the context to this listener.
     */
    public void start(LifecycleOwner owner) {
        startListening(owner, null);
    }

    private void fetchLocation() {
        // Quietly does nothing without location permission, so the listener gets no callback at
        // all in that case.
        if (locationClient == null || !PermissionUtil.checkPermissionAny(context, PermissionGroup.LOCATION)) {
            return;
        }

        // A cached fix from the last ten minutes is handed back with no new request.
        if (!isStale(lastLocation)) {
            if (listener != null) {
                listener.onLocationReceived(lastLocation);
            }
        } else {
            locationClient.getLastLocation()
                    .addOnSuccessListener(this::ensureLocation)
                    .addOnFailureListener(this::onLocationFailure);
        }
    }

    /**
     * A null last-known location starts active high-accuracy updates, every 10 s and at most every
     * 5 s; handleLocation stops them after the first result.
     */
    private void ensureLocation(Location result) {
        if (result == null) {
            LocationRequest request = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10000)
                    .setFastestInterval(5000);
            locationClient.requestLocationUpdates(request, locationCallback, context.getMainLooper());
        } else {
            handleLocation(result);
        }
    }

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult result) {
            handleLocation(result.getLastLocation());
        }
    };

    private void handleLocation(Location result) {
        if (locationClient != null) {
            // Updates are one-shot: the first result ends the request. This is harmless when no
            // request is active.
            locationClient.removeLocationUpdates(locationCallback);
        }
        if (isBetterLocation(result)) {
            updateLastLocation(result);
        }
        if (listener != null) {
            // Delivers the best fix kept so far, which may be older than the one just received if
            // that one scored worse.
            listener.onLocationReceived(lastLocation);
        }
    }

    /**
     * Builds a {@link LocationSettingsRequest}
     * covering a high accuracy request and a slower balanced power request.
     *
     * @return A complete LocationSettingsRequest
     */
    private LocationSettingsRequest buildSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();

        LocationRequest basicRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10000)
                .setFastestInterval(5000);

        LocationRequest slowRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(1000 * 60 * 60)
                .setFastestInterval(60 * 1000);
        builder.addLocationRequest(basicRequest).addLocationRequest(slowRequest);
        return builder.build();
    }

    /**
     * Dispatches a call to check the location services settings.
     * If a resolution is required, the result contains a {@link ResolvableApiException}.
     */
    private void requestSettingsCheck() {
        SettingsClient client = LocationServices.getSettingsClient(context);
        client.checkLocationSettings(buildSettingsRequest())
                .addOnCompleteListener(this::onSettingsResult);
    }

    private void onSettingsResult(@NonNull Task<?> task) {
        try {
            // Throws ApiException if the settings check failed, sending control to the status-code
            // handling below.
            task.getResult(ApiException.class);
            if (listener != null) {
                // Runs on the success path: the listener is told onLocationUnavailable before the
                // fetch, which may then deliver a location as well.
                listener.onLocationUnavailable();
            }
            fetchLocation();
        } catch (ApiException exception) {
            switch (exception.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    if (listener != null) {
                        listener.onResolutionRequired((ResolvableApiException) exception);
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: // not fixable
                    // intended to fall through
                default:
                    if (listener != null) {
                        listener.onFinished();
                    }
                    break;
            }
        }
    }

    private void onLocationFailure(@NonNull Exception e) {
        if (listener != null) {
            listener.onLocationReceived((Location) null);
        }
    }


    /**
     * 1000 * 60 * 2 = 120,000 ms.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location The new Location that you want to evaluate
     * @return true if the new Location is better than the current one
     */
    private boolean isBetterLocation(Location location) {
        if (lastLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether new location is newer or older
        long timeDelta = location.getTime() - lastLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        // If it's been more than two minutes since the current location, use the new location
        // because the user has likely moved.
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than two minutes older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - lastLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else //noinspection RedundantIfStatement
            if (isNewer && !isSignificantlyLessAccurate) {
                return true;
            }
        return false;
    }

    private void updateLastLocation(Location result) {
        // Null results never clear a known location.
        if (result != null) {
            lastLocation = result;
        }
    }

    private boolean isStale(Location location) {
        if (location == null) {
            return true;
        }
        // Ten minutes = 600,000 ms, measured against the device clock, so a clock change can make
        // a fix look fresh or stale.
        long TEN_MINUTES = 1000L * 60 * 10;
        return System.currentTimeMillis() - location.getTime() > TEN_MINUTES;
    }
}
