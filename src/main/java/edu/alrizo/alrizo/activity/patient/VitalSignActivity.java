/*
 * Hosts a single vital sign: after the parent onCreate, the result, last-load date and load key
 * held by BaseResultActivity are packed into arguments for a new VitalSignFragment unless one is
 * attached under its tag. A null load key is passed as an empty string.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.fragment.patient.VitalSignFragment;

public class VitalSignActivity extends BaseResultActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Call parent
		super.onCreate(savedInstanceState);
		
		// Create the vital sign fragment unless it is already attached
		if ((this.fragment = (VitalSignFragment)this.getSupportFragmentManager().findFragmentByTag("fragment_patient_vital_sign")) == null)
		{
			this.fragment = new VitalSignFragment();
			Bundle args = new Bundle();
			args.putParcelable("RESULT", this.result);
			args.putString("LAST_LOAD_DATE", this.lastLoadDate);
			args.putString("LOAD_KEY", this.loadKey == null ? "" : this.loadKey);
			this.fragment.setArguments(args);
			this.loadFragment(this.fragment, "fragment_patient_vital_sign", args);
		}
	}
}
