/*
 * Hosts AppointmentContactsFragment and passes it a location string and a flag for whether the
 * screen came from appointment requests. Both values come from the launch intent and are then
 * overridden by saved state after a restart. Both save-state overloads write them back under the
 * same keys. A new fragment is created only when none with the tag was restored.
 */
package edu.alrizo.alrizo.activity;

import android.os.Bundle;
import android.os.PersistableBundle;

import edu.alrizo.alrizo.activity.base.BaseSearchableActivity;
import edu.alrizo.alrizo.fragment.AppointmentContactsFragment;

/**
 * Intent Parameters:
 * {@code "LOCATION"} - the Location of the organization used to query for appointment contact information
 * {@code "IS_FROM_APPOINTMENT_REQUESTS"} - flag that indicates if the screen was opened from Appointment Requests
 */
public class AppointmentContactsActivity extends BaseSearchableActivity {
    public String location;
    public boolean isFromAppointmentRequests = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag lookup comes first so that after recreation the fragment the system restored is
        // reused, not stacked with a second copy.
        fragment = (AppointmentContactsFragment) getSupportFragmentManager().findFragmentByTag("fragment_appointment_contacts");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // At this point location is still null, so a missing extra leaves it null.
            location = extras.getString("LOCATION", location);
            isFromAppointmentRequests = extras.getBoolean("IS_FROM_APPOINTMENT_REQUESTS", false);
        }

        if (savedInstanceState != null) {
            location = savedInstanceState.getString("LOCATION", location);
            // A missing flag in saved state resets it to false, even if the intent had set it to
            // true.
            isFromAppointmentRequests = savedInstanceState.getBoolean("IS_FROM_APPOINTMENT_REQUESTS", false);
        }

        if (fragment == null) {
            fragment = new AppointmentContactsFragment();
            Bundle arguments = new Bundle();
            arguments.putString("LOCATION", location);
            arguments.putBoolean("IS_FROM_APPOINTMENT_REQUESTS", isFromAppointmentRequests);
            loadFragment(fragment, "fragment_appointment_contacts", arguments);
        }
    }


    /**
     * The framework calls this overload only for activities with a persistable mode. Both
     * overloads store the same two values, so state survives whichever one runs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("LOCATION", location);
        outState.putBoolean("IS_FROM_APPOINTMENT_REQUESTS", isFromAppointmentRequests);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("LOCATION", location);
        outState.putBoolean("IS_FROM_APPOINTMENT_REQUESTS", isFromAppointmentRequests);
    }
}
