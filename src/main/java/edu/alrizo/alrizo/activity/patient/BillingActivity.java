/*
 * Hosts a single BillingFragment, reused by its tag, and hands back presses to it.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.patient.BillingFragment;

public class BillingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = (BillingFragment)getSupportFragmentManager().findFragmentByTag("fragment_patient_billing");
        if ( fragment == null ) {
            fragment = new BillingFragment();
            addFragment(fragment, "fragment_patient_billing");
        }
	}

    @Override
    public void onBackPressed() {
        // Relies on onCreate having set the fragment; super.onBackPressed is not called, so the
        // fragment decides whether to leave.
        fragment.onBackPressed();
    }

}
