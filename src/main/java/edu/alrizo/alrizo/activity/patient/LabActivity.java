/*
 * Shows one lab result in a LabFragment, using the result, last load date and load key that
 * BaseResultActivity's onCreate has already read. It creates the fragment only when none is found
 * under the tag fragment_patient_lab.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import edu.alrizo.alrizo.fragment.patient.LabFragment;

public class LabActivity extends BaseResultActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (LabFragment) fragmentManager.findFragmentByTag("fragment_patient_lab");

        if(fragment == null)
        {
            fragment = new LabFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("RESULT", result);
            arguments.putString("LAST_LOAD_DATE", lastLoadDate);
            // loadKey is null when neither extras nor saved state existed, so it is sent as an
            // empty string.
            arguments.putString("LOAD_KEY", loadKey != null ? loadKey : "");
            fragment.setArguments(arguments);
            loadFragment(fragment, "fragment_patient_lab", arguments);
        }
    }
}
