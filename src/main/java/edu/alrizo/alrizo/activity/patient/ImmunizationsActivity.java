/*
 * Hosts an ImmunizationsFragment under the tag fragment_patient_immunizations, creating and
 * loading it only when the fragment manager has not already restored one after recreation, so the
 * container gets a single copy.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.ImmunizationsFragment;

public class ImmunizationsActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (ImmunizationsFragment) fragmentManager.findFragmentByTag("fragment_patient_immunizations");

        if(fragment == null)
        {
            fragment = new ImmunizationsFragment();
            loadFragment(fragment, "fragment_patient_immunizations");
        }
    }
}
