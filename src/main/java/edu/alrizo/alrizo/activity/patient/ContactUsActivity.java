/*
 * Hosts one ContactUsFragment, looking it up by tag first so recreation reuses the restored
 * instance instead of adding another.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.patient.ContactUsFragment;

public class ContactUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = (ContactUsFragment)getSupportFragmentManager().findFragmentByTag("fragment_patient_contact_us");
        if ( fragment == null ) {
            fragment = new ContactUsFragment();
            addFragment(fragment, "fragment_patient_contact_us");
        }
	}

}
