/*
 * Shows availability information by passing a list from the intent extra "AVAILABILITY_INFO_LIST"
 * to an AvailabilityInfoFragment. The list is also written to saved state under the same key, and
 * on recreation that copy replaces the intent's.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.AvailabilityInfo;

import java.util.ArrayList;

import edu.alrizo.alrizo.fragment.patient.AvailabilityInfoFragment;

/**
 * Presents availability information in a {@link AvailabilityInfoFragment}.
 */
public class ImportantActivity extends BaseActivity {

    private ArrayList<AvailabilityInfo> availabilityInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag here and the one in addFragment below must match exactly, or the lookup misses
        // and a duplicate fragment is added.
        fragment = (AvailabilityInfoFragment) getSupportFragmentManager().findFragmentByTag("fragment_availablity_info");

        Bundle intentExtras = getIntent().getExtras();

        if (intentExtras != null) {
            availabilityInfos = intentExtras.getParcelableArrayList("AVAILABILITY_INFO_LIST");
        }

        if (savedInstanceState != null) {
            // onSaveInstanceState always writes this key, so after recreation it replaces the
            // intent's list, even when the saved value is null.
            availabilityInfos = savedInstanceState.getParcelableArrayList("AVAILABILITY_INFO_LIST");
        }

        if (fragment == null) {
            fragment = new AvailabilityInfoFragment();
            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putParcelableArrayList("AVAILABILITY_INFO_LIST", availabilityInfos);
            // A null list is passed along as null; this activity does not check for it.
            addFragment(fragment, "fragment_availablity_info", fragmentArguments);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved every time, even when null, so the read in onCreate always finds the key.
        savedInstanceState.putParcelableArrayList("AVAILABILITY_INFO_LIST", availabilityInfos);
    }

}
