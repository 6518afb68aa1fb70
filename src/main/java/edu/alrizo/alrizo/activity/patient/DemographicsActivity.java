/*
 * Hosts a DemographicsFragment under the tag fragment_patient_demographics, creating and loading
 * it only when the fragment manager has not already restored one after recreation, so the
 * container gets a single copy.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.DemographicsFragment;

public class DemographicsActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (DemographicsFragment) fragmentManager.findFragmentByTag("fragment_patient_demographics");

        if(fragment == null)
        {
            fragment = new DemographicsFragment();
            loadFragment(fragment, "fragment_patient_demographics");
        }
    }
}
