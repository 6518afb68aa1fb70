package com.dorvofen.mapping.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvofen.location_core.LocationDebugInfo;
import com.dorvofen.mapping.DorvofenMap;
import com.dorvofen.mapping.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles initialization, adding and clearing of the debug dot markers on the map.
 */
public class DebugDotManager {

    public DorvofenMap map;

    public Marker rawMarker;
    public Marker vbleMarker;
    public Marker cmxMarker;
    public Marker fingerprintMarker;
    public Marker gpsMarker;
    public List<Marker> edgeMarkers;
    public List<Marker> greenDotMarkers;
    public List<Marker> redDotMarkers;

    // icons for debug dot markers
    public Bitmap greenDot;
    public Bitmap orangeDot;
    public Bitmap redDot;
    public Bitmap tealDot;
    public Bitmap purpleDot;
    public Bitmap yellowDot;
    public Bitmap greyDot;

    public boolean showDebugDots;

    public DebugDotManager(@NonNull DorvofenMap map, boolean showDebugDots) {
        this.map = map;
        this.showDebugDots = showDebugDots;
        initDebugDots();
    }

    /**
     * Remove all the debug dots from the map and clear them out of memory.
     */
    private void clearDebugDots() {
        // Every list is emptied only after its markers are removed, so no marker stays on the map
        // without a reference that could remove it later.
        if (!edgeMarkers.isEmpty()) {
            for (Marker edgeMarker : edgeMarkers) {
                edgeMarker.remove();
            }
            edgeMarkers.clear();
        }
        if (!greenDotMarkers.isEmpty()) {
            for (Marker greenDotMarker : greenDotMarkers) {
                greenDotMarker.remove();
            }
            greenDotMarkers.clear();
        }
        if (!redDotMarkers.isEmpty()) {
            for (Marker redDotMarker : redDotMarkers) {
                redDotMarker.remove();
            }
            redDotMarkers.clear();
        }
        // Single markers are reset to null so a later updateMarker call does not remove a marker
        // that is already gone.
        if (rawMarker != null) {
            rawMarker.remove();
            rawMarker = null;
        }
        if (vbleMarker != null) {
            vbleMarker.remove();
            vbleMarker = null;
        }
        if (cmxMarker != null) {
            cmxMarker.remove();
            cmxMarker = null;
        }
        if (fingerprintMarker != null) {
            fingerprintMarker.remove();
            fingerprintMarker = null;
        }
        if (gpsMarker != null) {
            gpsMarker.remove();
            gpsMarker = null;
        }
    }

    /**
     * Returns the Bitmap associated with the specified drawable id. The bitmap returned may be null.
     *
     * @param context Context used to access resources.
     * @param drawable The drawable to fetch a bitmap for.
     * @return Bitmap of the drawable.
     */
    private Bitmap getBitmap(Context context, @DrawableRes int drawable) {
        // When the drawable cannot be resolved this method returns null. The caller passes that
        // null straight to BitmapDescriptorFactory.fromBitmap.
        Drawable dr = ContextCompat.getDrawable(context, drawable);
        Canvas canvas = new Canvas();
        Bitmap bitmap = null;
        if (dr != null) {
            // The bitmap takes the drawable's intrinsic size. A drawable with no intrinsic size
            // reports -1, and createBitmap then throws.
            bitmap = Bitmap.createBitmap(dr.getIntrinsicWidth(),
                    dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            dr.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Initialize the bitmap and marker lists.
     */
    private void initDebugDots() {
        // All seven icons are rasterised once here, whether or not the dots are shown, so the
        // later marker updates only reuse bitmaps.
        greenDot = getBitmap(map.getContext(), R.drawable.green_dot);
        orangeDot = getBitmap(map.getContext(), R.drawable.orange_dot);
        redDot = getBitmap(map.getContext(), R.drawable.red_dot);
        tealDot = getBitmap(map.getContext(), R.drawable.teal_dot);
        purpleDot = getBitmap(map.getContext(), R.drawable.purple_dot);
        yellowDot = getBitmap(map.getContext(), R.drawable.yellow_dot);
        greyDot = getBitmap(map.getContext(), R.drawable.grey_dot);
        // The marker lists must exist before any clear or update. The constructor calls this
        // method, so the lists are never null afterwards.
        edgeMarkers = new ArrayList<>();
        greenDotMarkers = new ArrayList<>();
        redDotMarkers = new ArrayList<>();
    }

    /**
     * Remove the old marker and add a new one at the specified position with the specified icon.
     *
     * @param oldMarker The old marker to remove.
     * @param position The new position of the marker.
     * @param icon The new icon for the marker.
     * @return New Marker.
     */
    private Marker updateMarker(Marker oldMarker, LatLng position, Bitmap icon) {
        // The previous marker for a provider is removed first, so each provider keeps at most one
        // dot on the map.
        if (oldMarker != null) {
            oldMarker.remove();
        }
        return map.getGoogleMap().addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(icon)).position(position).visible(true)
                .draggable(false));
    }

    /**
     * Remove the old markers and add all the new markers in the debugDotList with the specified
     * icons in their position.
     *
     * @param markers Old list of markers to remove.
     * @param debugDotList New locations of the markers.
     * @param icon New bitmap icon for the markers.
     */
    private void updateMarkers(List<Marker> markers, List<LocationDebugInfo> debugDotList,
            Bitmap icon) {
        // The old markers are removed from the map before the list is cleared and refilled. An
        // empty debugDotList therefore just clears this dot type.
        if (!markers.isEmpty()) {
            for (Marker marker : markers) {
                marker.remove();
            }
        }
        markers.clear();
        MarkerOptions markerOptions;
        for (LocationDebugInfo locationDebugInfo : debugDotList) {
            markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
                    .position(new LatLng(locationDebugInfo.getLatitude(),
                            locationDebugInfo.getLongitude()))
                    .draggable(false)
                    .visible(true);

            markers.add(map.getGoogleMap().addMarker(markerOptions));
        }
    }

    /**
     * Add a debug dot marker at the position specified in locationDebugInfo. This debug dot may be
     * represented by a different color depending on the provider of the locationDebugInfo.
     *
     * @param locationDebugInfo Info to add a debug dot marker to the map for.
     */
    public void addDebugDot(@NonNull LocationDebugInfo locationDebugInfo) {
        // While the dots are hidden, incoming positions are dropped rather than stored, so nothing
        // reappears until the next update arrives.
        if (!showDebugDots) {
            return;
        }
        // An unknown provider string matches no case and is ignored. The match is case-sensitive.
        switch (locationDebugInfo.getProvider()) {
            case "raw":
                rawMarker = updateMarker(rawMarker, new LatLng(locationDebugInfo.getLatitude(),
                                locationDebugInfo.getLongitude()), orangeDot);
                break;
            case "vble":
                vbleMarker = updateMarker(vbleMarker, new LatLng(locationDebugInfo.getLatitude(),
                                locationDebugInfo.getLongitude()), tealDot);
                break;
            case "cmx":
                cmxMarker = updateMarker(cmxMarker, new LatLng(locationDebugInfo.getLatitude(),
                                locationDebugInfo.getLongitude()), purpleDot);
                break;
            case "fingerprint":
                fingerprintMarker = updateMarker(fingerprintMarker, new LatLng(locationDebugInfo.getLatitude(),
                                locationDebugInfo.getLongitude()), yellowDot);
                break;
            case "gps":
                gpsMarker = updateMarker(gpsMarker, new LatLng(locationDebugInfo.getLatitude(),
                                locationDebugInfo.getLongitude()), greyDot);
                break;
        }
    }

    /**
     * Function called to update markers when either a list of edge debug dots or beacon debug dots
     * are received from the Location SDK.
     *
     * @param debugDotList List of locations to update the markers with.
     * @param dotType Type of markers to update. Either "edge" or "beacon".
     */
    public void addDebugDots(@NonNull List<LocationDebugInfo> debugDotList,
            @NonNull String dotType) {
        if (!showDebugDots) {
            return;
        }
        // Edge lists use green dots and beacon lists use red dots. Any other dotType is ignored.
        switch (dotType) {
            case "edge":
                updateMarkers(greenDotMarkers, debugDotList, greenDot);
                break;
            case "beacon":
                updateMarkers(redDotMarkers, debugDotList, redDot);
                break;
        }
    }

    /**
     * Show or hide the debug dots on the map. Clear the debug dots if we are not to show them.
     *
     * @param showDebugDots True if we are to show the debug dots.
     */
    public void showDebugDots(boolean showDebugDots) {
        this.showDebugDots = showDebugDots;
        // Turning the dots on draws nothing straight away; dots appear only as new debug info
        // arrives.
        if (!showDebugDots) {
            clearDebugDots();
        }
    }

}
