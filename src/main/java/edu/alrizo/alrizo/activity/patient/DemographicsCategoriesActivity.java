/*
 * Shows the categories of one PatientDemographicsItem in a DemographicsCategoriesFragment. The
 * item comes from the intent extras and is replaced by the saved one after recreation. It is
 * handed to a new fragment only when none was found under its tag.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.DemographicsCategoriesFragment;
import edu.alrizo.alrizo.model.patient.PatientDemographicsItem;

public class DemographicsCategoriesActivity extends BaseActivity
{
    public PatientDemographicsItem item;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (DemographicsCategoriesFragment) fragmentManager.findFragmentByTag("fragment_patient_demographics_categories");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            item = bundle.getParcelable("ITEM");
        }

        if (savedInstanceState != null)
        {
            // Overrides the extras' item, so the value saved before recreation is the one used.
            item = savedInstanceState.getParcelable("ITEM");
        }

        if(fragment == null)
        {
            fragment = new DemographicsCategoriesFragment();
            Bundle arguments = new Bundle();
            // A null item is left out, and the fragment then gets an empty arguments bundle.
            if(item != null)
            {
                arguments.putParcelable("ITEM", item);
            }
            loadFragment(fragment, "fragment_patient_demographics_categories", arguments);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Skipped when null; onCreate then reads null back from saved state.
        if(item != null)
        {
            outState.putParcelable("ITEM", item);
        }
    }
}
