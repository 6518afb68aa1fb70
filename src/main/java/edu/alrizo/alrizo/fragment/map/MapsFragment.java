package edu.alrizo.alrizo.fragment.map;

import android.util.DisplayMetrics;

import com.alrizo.patient.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import edu.alrizo.alrizo.utility.geofencing.FencedLocation;
import edu.alrizo.alrizo.utility.geofencing.Geofence;
import edu.alrizo.alrizo.utility.geofencing.MayoGeofence;

/**
 * Marks the one place given by latitude and longitude, titled and with its snippet, and centres
 * the map on it; in campuses mode, marks each campus the app knows by name and frames them all.
 */
public class MapsFragment extends BaseMapsFragment
{
    @Override
    protected void showLocations()
    {
        if (campusesOnly)
        {
            // A campus is marked at the centre of its fences; the screen's size frames them (the map may not be laid out yet).
            LatLngBounds.Builder campuses = LatLngBounds.builder();
            for (FencedLocation campus : MayoGeofence.INSTANCE.getLocations())
            {
                LatLngBounds.Builder fences = LatLngBounds.builder();
                for (Geofence fence : campus.getFences())
                    for (LatLng point : fence.getPath())
                        fences.include(point);
                LatLng centre = fences.build().getCenter();
                map.addMarker(new MarkerOptions().position(centre).title(campus.getLocationName()));
                campuses.include(centre);
            }
            DisplayMetrics screen = getResources().getDisplayMetrics();
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(campuses.build(), screen.widthPixels, screen.heightPixels,
                    getResources().getDimensionPixelSize(R.dimen.standard_start_margin)));
            return;
        }
        // 0.0, 0.0 is what MapsActivity passes when no place was given.
        if (latitude == 0.0 && longitude == 0.0)
            return;

        LatLng place = new LatLng(latitude, longitude);
        map.addMarker(new MarkerOptions().position(place).title(title).snippet(snippet));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15f));
    }
}
