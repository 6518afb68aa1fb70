/*
 * Shows a single lab order: an orders summary, a last-load date and a load key come from the
 * launch intent, and saved instance state overrides them after recreation. All three are passed as
 * arguments to a LabOrderFragment. The fragment is first looked up by tag, so a recreated activity
 * keeps the attached fragment instead of adding a second one. onSaveInstanceState writes the same
 * three keys so the values survive recreation.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import androidx.annotation.NonNull;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.LabOrderFragment;
import edu.alrizo.alrizo.model.patient.OrdersSummary;

public class LabOrderActivity extends BaseActivity
{
	public OrdersSummary ordersSummary;
	public String lastLoadDate;
	public String loadKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Call parent
		super.onCreate(savedInstanceState);
		
		// Retrieve from intent
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			this.ordersSummary = (OrdersSummary)b.getParcelable("RESULT");
			this.lastLoadDate = b.getString("LAST_LOAD_DATE");
			this.loadKey = b.getString("LOAD_KEY");
		}
		
		// Retrieve from instance state
		if (savedInstanceState != null)
		{
			// Saved state is read after the intent so that it wins on recreation; a key absent
			// from saved state sets its field to null here.
			this.ordersSummary = (OrdersSummary)savedInstanceState.getParcelable("RESULT");
			this.lastLoadDate = savedInstanceState.getString("LAST_LOAD_DATE");
			this.loadKey = savedInstanceState.getString("LOAD_KEY");
		}
		
		// Create the fragment unless it is already attached
		if ((this.fragment = (LabOrderFragment)this.getSupportFragmentManager().findFragmentByTag("fragment_patient_lab_order")) == null)
		{
			this.fragment = new LabOrderFragment();
			Bundle args = new Bundle();
			args.putParcelable("RESULT", this.ordersSummary);
			args.putString("LAST_LOAD_DATE", this.lastLoadDate);
			args.putString("LOAD_KEY", this.loadKey);
			this.fragment.setArguments(args);
			this.loadFragment(this.fragment, "fragment_patient_lab_order", args);
		}
	}
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("RESULT", this.ordersSummary);
		outState.putString("LAST_LOAD_DATE", this.lastLoadDate);
		outState.putString("LOAD_KEY", this.loadKey);
	}
}
