package edu.alrizo.alrizo.fragment.map;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Marks the one place given by latitude and longitude, titled and with its snippet, and centres
 * the map on it.
 */
public class MapsFragment extends BaseMapsFragment
{
    @Override
    protected void showLocations()
    {
        // 0.0, 0.0 is what MapsActivity passes when no place was given.
        if (latitude == 0.0 && longitude == 0.0)
            return;

        LatLng place = new LatLng(latitude, longitude);
        map.addMarker(new MarkerOptions().position(place).title(title).snippet(snippet));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15f));
    }
}
