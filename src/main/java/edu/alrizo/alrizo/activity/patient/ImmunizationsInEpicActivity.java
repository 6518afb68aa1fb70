package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.ImmunizationsInEpicFragment;

/**
 * Hosts ImmunizationsInEpicFragment: the patient's immunizations from the portal, in its data tile. The fragment gets the caller's extras as its arguments.
 */
public class ImmunizationsInEpicActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fragment = (ImmunizationsInEpicFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_immunizations_in_epic");

        // A fragment is created only when none with this tag survived re-creation.
        if (fragment == null)
        {
            fragment = new ImmunizationsInEpicFragment();
            Bundle extras = getIntent().getExtras();
            loadFragment(fragment, "fragment_patient_immunizations_in_epic", extras != null ? extras : new Bundle());
        }
    }
}
