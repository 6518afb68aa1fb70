/*
 * Opens a MapsFragment set up with a title, a snippet, two filter flags and a coordinate pair.
 * Each value starts from a default, is replaced by an intent extra, then by saved state, in that
 * order. The same six keys are written back on save, so a recreated activity rebuilds the same
 * arguments. The fragment is added through its own FragmentManager transaction into
 * R.id.frag_container.
 */
package edu.alrizo.alrizo.activity.map;

import android.os.Bundle;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.map.BaseMapsFragment;
import edu.alrizo.alrizo.fragment.map.MapsFragment;
import androidx.fragment.app.FragmentManager;

public class MapsActivity extends BaseActivity {

    protected String title = "";
    protected String snippet = "";
    protected boolean campusesOnly = false;
    protected boolean appointmentLocationOnly = false;
    /**
     * Latitude and longitude stay 0.0 when neither the extras nor saved state hold them.
     */
    protected double latitude = 0.0;
    protected double longitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The string resource is the fallback title, used by the getString(key, default) calls
        // below when "TITLE" is absent.
        title = getString(R.string.fragment_home_maps_title);

        FragmentManager fm = getSupportFragmentManager();
        fragment = (BaseMapsFragment)fm.findFragmentByTag("fragment_maps");
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Each getter keeps the current value when its key is missing; an intent with only
            // LATITUDE 40.1 gives latitude 40.1 and longitude 0.0.
            title = extras.getString("TITLE", title);
            snippet = extras.getString("SNIPPET", snippet);
            campusesOnly = extras.getBoolean("IS_CAMPUSES", campusesOnly);
            appointmentLocationOnly = extras.getBoolean("IS_APPOINTMENT_LOCATION",
                    appointmentLocationOnly);
            latitude = extras.getDouble("LATITUDE", latitude);
            longitude = extras.getDouble("LONGITUDE", longitude);
        }
        // Applied after the extras, so saved values win.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("TITLE", title);
            snippet = savedInstanceState.getString("SNIPPET", snippet);
            campusesOnly = savedInstanceState.getBoolean("IS_CAMPUSES",
                    campusesOnly);
            appointmentLocationOnly = savedInstanceState.getBoolean(
                    "IS_APPOINTMENT_LOCATION", appointmentLocationOnly);
            latitude = savedInstanceState.getDouble("LATITUDE", latitude);
            longitude = savedInstanceState.getDouble("LONGITUDE", longitude);
        }

        // Only runs when no fragment is registered under "fragment_maps"; a restored fragment
        // keeps its own arguments.
        if ( fragment == null ) {
            fragment = new MapsFragment();
            Bundle data = new Bundle();
            data.putString("TITLE", title);
            data.putString("SNIPPET", snippet);
            data.putBoolean("IS_CAMPUSES", campusesOnly);
            data.putBoolean("IS_APPOINTMENT_LOCATION", appointmentLocationOnly);
            data.putDouble("LATITUDE", latitude);
            data.putDouble("LONGITUDE", longitude);
            fragment.setArguments(data);


            // commit() schedules the transaction, so the fragment is not attached at the moment
            // this returns.
            fm.beginTransaction().add(R.id.frag_container, fragment, "fragment_maps").commit();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("TITLE", title);
        outState.putString("SNIPPET", snippet);
        outState.putBoolean("IS_CAMPUSES", campusesOnly);
        outState.putBoolean("IS_APPOINTMENT_LOCATION", appointmentLocationOnly);
        outState.putDouble("LATITUDE", latitude);
        outState.putDouble("LONGITUDE", longitude);
    }

}
