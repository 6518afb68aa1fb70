/*
 * Hosts the medications list: onCreate reuses the MedicationsFragment found under its tag after
 * recreation, otherwise creates one and loads it through the two-argument loadFragment.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.MedicationsFragment;

public class MedicationsActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if ((this.fragment = (MedicationsFragment)this.getSupportFragmentManager().findFragmentByTag("fragment_patient_medications")) == null)
		{
			this.loadFragment(this.fragment = new MedicationsFragment(), "fragment_patient_medications");
		}
	}
}
