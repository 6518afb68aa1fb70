/*
 * Hosts pathology reports: onCreate reuses the PathologyFragment attached under the
 * "fragment_patient_pathology_reports" tag, otherwise creates one and loads it through the
 * two-argument loadFragment.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.PathologyFragment;

public class PathologyActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if ((this.fragment = (PathologyFragment)this.getSupportFragmentManager().findFragmentByTag("fragment_patient_pathology_reports")) == null)
		{
			this.loadFragment(this.fragment = new PathologyFragment(), "fragment_patient_pathology_reports");
		}
	}
}
