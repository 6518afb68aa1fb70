/*
 * Hosts one ContinuityOfCareFragment, looking it up by its tag first so recreation reuses the
 * restored instance instead of adding another.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.patient.ContinuityOfCareFragment;

public class ContinuityOfCareActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = (ContinuityOfCareFragment)getSupportFragmentManager().findFragmentByTag("fragment_patient_continuity_of_care_documents");
        if ( fragment == null ) {
            fragment = new ContinuityOfCareFragment();
            addFragment(fragment, "fragment_patient_continuity_of_care_documents");
        }
	}

}
