/*
 * Hosts the lab orders list on a searchable base activity: onCreate reuses the LabOrdersFragment
 * attached under its tag, otherwise creates one and loads it through the two-argument
 * loadFragment.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseSearchableActivity;
import edu.alrizo.alrizo.fragment.patient.LabOrdersFragment;

public class LabOrdersActivity extends BaseSearchableActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if ((this.fragment = (LabOrdersFragment)this.getSupportFragmentManager().findFragmentByTag("fragment_patient_lab_orders")) == null)
		{
			this.loadFragment(this.fragment = new LabOrdersFragment(), "fragment_patient_lab_orders");
		}
	}
}
