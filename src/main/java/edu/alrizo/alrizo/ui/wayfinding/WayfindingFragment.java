/*
 * Decides, once the view exists, whether to show walking directions or an error message.
 * onViewCreated binds the message text and the navigation overlay, reads the Wayfinding argument,
 * takes the last GPS fix and asks the geofence whether it lies on the argument's campus. Only an
 * on-campus result that isn't flagged as the wrong campus leads to showDirections. That method
 * loads the building asynchronously, routes from the device's position to the stored point and
 * hands the shortest route to the overlay. Every failing step, from a missing permission to an
 * empty route list, ends in showUnableToDetermine, which needs the views bound first.
 */
package edu.alrizo.alrizo.ui.wayfinding;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.ContextCompat;

import com.alrizo.patient.R;
import com.dorvofen.commons.core.Environment;
import com.dorvofen.mapping.manager.Callback;
import com.dorvofen.mapping.manager.DorvofenMapManager;
import com.dorvofen.mapping.manager.Router;
import com.dorvofen.mapping.manager.internal.util.SchedulerProvider;
import com.dorvofen.mapping.model.Building;
import com.dorvofen.mapping.model.RouteOptions;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;

import edu.alrizo.alrizo.data.model.Wayfinding;
import edu.alrizo.alrizo.ui.BaseFragment;
import edu.alrizo.alrizo.ui.wayfinding.directions.NavigationOverlay;
import edu.alrizo.alrizo.utility.geofencing.GeofenceResult;
import edu.alrizo.alrizo.utility.geofencing.MayoGeofence;

/**
 * Walking directions to the appointment's place ("WAYFINDING" argument): on the appointment's campus (MayoGeofence
 * on the device's last location) the building is loaded and the route from there to the place's point is shown in
 * the directions overlay; anywhere else the screen says it can't give directions.
 */
@StabilityInferred(parameters = 1)
public final class WayfindingFragment extends BaseFragment<WayfindingViewModel> {
    public static final int $stable = 0;

    private TextView messageView;
    private NavigationOverlay overlay;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_wayfinding, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both view fields are set before any branch below uses them, and the asynchronous
        // callbacks in showDirections read them later too.
        messageView = view.findViewById(R.id.wayfinding_message);
        overlay = view.findViewById(R.id.wayfinding_navigation_overlay);
        // The arguments must hold a Wayfinding under "WAYFINDING"; its campus id is passed to the
        // geofence as a string.
        Wayfinding wayfinding = requireArguments().getParcelable("WAYFINDING");
        Location location = lastLocation();
        // With no location (no permission or no cached fix) the geofence is skipped and the result
        // stays null, which leads to the error message.
        GeofenceResult result = location == null ? null : MayoGeofence.INSTANCE.resolveUserLocation(
                String.valueOf(wayfinding.getCampusId()), new LatLng(location.getLatitude(), location.getLongitude()));
        // Being on a campus isn't enough: a result flagged as the wrong campus also gets the
        // message instead of a route.
        if (result != null && result.getOnCampus() && !result.getOnWrongCampus()) {
            // The same last-known coordinates become the route's start point.
            showDirections(wayfinding, new LatLng(location.getLatitude(), location.getLongitude()));
        } else {
            showUnableToDetermine();
        }
    }

    /** The device's last known position, with the user's permission; null without one. */
    @Nullable
    private Location lastLocation() {
        Context context = requireContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is asked, so a device whose only cached fix comes from another
        // provider still gets null here.
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    private void showDirections(Wayfinding wayfinding, LatLng start) {
        Context context = requireContext();
        // A new map manager is built on every call. It uses the app's files directory as its
        // storage path, reads the application id and access key from string resources, and targets
        // the production environment.
        DorvofenMapManager maps = new DorvofenMapManager(context, context.getFilesDir().getPath(), new SchedulerProvider().provide(),
                getString(R.string.wayfinding_maps_application_id), getString(R.string.wayfinding_maps_access_key), Environment.Prod);
        // The building id and point of interest are strings that must parse as longs, or
        // Long.parseLong throws NumberFormatException; the building id is parsed here, the point
        // id inside onSuccess.
        maps.loadBuilding(Long.parseLong(wayfinding.getBuildingId()), new Callback<Building>() {
            @Override
            public void onSuccess(Building building) {
                // Routes start at the device's position on the building's initial floor and end at
                // the point of interest.
                Router router = maps.findRoutes(start, Long.parseLong(wayfinding.getPoi()), building.getInitialFloorId(), false);
                // When no route is found the overlay stays untouched and the message is shown
                // instead.
                if (router.routes().isEmpty()) {
                    showUnableToDetermine();
                    return;
                }
                RouteOptions route = router.shortestRoute();
                // The maneuvers are copied into a new list. The overlay gets a one-building list,
                // that building's floor options and a position listener that does nothing.
                overlay.initializeOverlay(new ArrayList<>(route.maneuvers), Collections.singletonList(building), building.floorOptionsMap, position -> kotlin.Unit.INSTANCE);
                overlay.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A building that fails to load ends in the same message as being off campus.
                showUnableToDetermine();
            }
        });
    }

    private void showUnableToDetermine() {
        // Skips the text when the layout has no view with the message id.
        if (messageView != null) {
            messageView.setText(R.string.wayfinding_error_unable_to_determine_walking_directions);
        }
    }
}
