/*
 * Hosts the vital signs list: onCreate reuses the VitalSignsFragment found under its tag after
 * recreation, otherwise creates one and loads it through the two-argument loadFragment.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.VitalSignsFragment;

public class VitalSignsActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if ((this.fragment = (VitalSignsFragment)this.getSupportFragmentManager().findFragmentByTag("fragment_patient_vital_signs")) == null)
		{
			this.loadFragment(this.fragment = new VitalSignsFragment(), "fragment_patient_vital_signs");
		}
	}
}
