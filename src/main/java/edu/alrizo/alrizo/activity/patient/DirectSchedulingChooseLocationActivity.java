/*
 * Hosts a DirectSchedulingChooseLocationFragment on a white container background, reusing a
 * fragment already registered under its tag. No arguments are passed to it.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.patient.DirectSchedulingChooseLocationFragment;
import androidx.core.content.ContextCompat;

public class DirectSchedulingChooseLocationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragContainer can be null, so the background is only set when it exists.
        if (fragContainer != null) {
            fragContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        // After recreation the FragmentManager restores the fragment under this tag, so finding it
        // here avoids adding a duplicate.
        fragment = (DirectSchedulingChooseLocationFragment)getSupportFragmentManager().findFragmentByTag("fragment_patient_direct_schedule_choose_location");
        if ( fragment == null ) {
            fragment = new DirectSchedulingChooseLocationFragment();
            addFragment(fragment, "fragment_patient_direct_schedule_choose_location");
        }
    }

}
