/*
 * Hosts an AllergiesFragment under the tag fragment_patient_allergies, creating and loading it
 * only when the fragment manager has not already restored one after recreation.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.AllergiesFragment;

public class AllergiesActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (AllergiesFragment) fragmentManager.findFragmentByTag("fragment_patient_allergies");

        if(fragment == null)
        {
            fragment = new AllergiesFragment();
            loadFragment(fragment, "fragment_patient_allergies");
        }
    }
}
