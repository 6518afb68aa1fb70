/*
 * Hosts a ProfileFragment and passes it an IS_COMING_FROM_PATIENT flag read from the intent extras
 * and then from saved state. Unlike the BaseActivity screens, it adds the fragment itself with a
 * fragment transaction into R.id.frag_container, using an open transition.
 */
package edu.alrizo.alrizo.ui.profile;

import android.os.Bundle;

import com.alrizo.patient.R;

import dagger.hilt.android.AndroidEntryPoint;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

@AndroidEntryPoint
public class ProfileActivity extends Hilt_ProfileActivity
{
    /**
     * This stays false unless the intent or saved state carries the flag.
     */
    private boolean comingFromPatient = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get the data from the previous activity
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null)
        {
            comingFromPatient = bundle.getBoolean("IS_COMING_FROM_PATIENT", comingFromPatient);
        }

        // Restore the saved state, if any
        if(savedInstanceState != null)
        {
            // Saved state is read last, so it wins on recreation, and the current value is the
            // default when the key is missing.
            comingFromPatient = savedInstanceState.getBoolean("IS_COMING_FROM_PATIENT", comingFromPatient);
        }


        FragmentManager fragmentMan = this.getSupportFragmentManager();
        ProfileFragment fragment = (ProfileFragment) fragmentMan.findFragmentByTag("fragment_profile");

        if(fragment == null)
        {
            fragment = new ProfileFragment();

            // Pass through the coming from value
            Bundle fragmentBundle = new Bundle();
            fragmentBundle.putBoolean("IS_COMING_FROM_PATIENT", comingFromPatient);
            fragment.setArguments(fragmentBundle);

            // This runs only when no fragment is found under the tag, so recreation does not add a
            // second ProfileFragment on top of the restored one.
            fragmentMan.beginTransaction().add(R.id.frag_container, fragment, "fragment_profile").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_COMING_FROM_PATIENT", comingFromPatient);
    }
}
