/*
 * Reads a place and its labels from the arguments, puts a Google map fragment under the screen's
 * toolbar and, once the map is ready, stores it and asks the subclass to draw its places. The map
 * arrives asynchronously, so map stays null until onMapReady, and subclasses can use it from
 * showLocations onward. Each new view asks for the map again, so showLocations can run more than
 * once in the fragment's life.
 */
package edu.alrizo.alrizo.fragment.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alrizo.patient.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import edu.alrizo.library.model.response.MobileResponse;
import edu.alrizo.alrizo.fragment.base.BaseFragment;

/**
 * Hosts a Google map under a toolbar, with the place MapsActivity passes in its arguments. Subclasses
 * put their markers on the map once it is ready.
 */
public abstract class BaseMapsFragment extends BaseFragment<MobileResponse<?>> implements OnMapReadyCallback
{
    protected String title = "";
    protected String snippet = "";
    protected boolean campusesOnly = false;
    protected boolean appointmentLocationOnly = false;
    /**
     * 0.0, 0.0 is kept when no coordinates are passed.
     */
    protected double latitude = 0.0;
    protected double longitude = 0.0;
    protected GoogleMap map;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            title = arguments.getString("TITLE", title);
            snippet = arguments.getString("SNIPPET", snippet);
            campusesOnly = arguments.getBoolean("IS_CAMPUSES", campusesOnly);
            appointmentLocationOnly = arguments.getBoolean("IS_APPOINTMENT_LOCATION", appointmentLocationOnly);
            latitude = arguments.getDouble("LATITUDE", latitude);
            longitude = arguments.getDouble("LONGITUDE", longitude);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_maps, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        // The toolbar becomes the host's action bar, which requires the view's context to be an
        // AppCompatActivity.
        toolbar.setTitle(title);
        ((AppCompatActivity) view.getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) view.getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A map fragment restored with this one is reused.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_maps_map_container);
        // Otherwise a new map fragment replaces whatever the container holds; the transaction is
        // committed, not executed at once.
        if (mapFragment == null)
        {
            mapFragment = SupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_maps_map_container, mapFragment).commit();
        }
        // This fragment is the callback, so onMapReady runs once the map can be drawn on.
        mapFragment.getMapAsync(this);

        return view;
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap)
    {
        // Stored before showLocations so the subclass can draw on map.
        map = googleMap;
        showLocations();
    }

    /**
     * Puts the places of this screen on the ready map.
     */
    protected abstract void showLocations();
}
