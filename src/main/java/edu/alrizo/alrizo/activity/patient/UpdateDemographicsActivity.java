/*
 * Opens the demographics editor: a selected section and the demographics item come from the launch
 * intent, and saved state replaces them after recreation. An UpdateDemographicsFragment is reused
 * if found by tag, or else created. Values go into its argument bundle only as a complete pair,
 * and onSaveInstanceState writes each value only when it is set.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import androidx.annotation.NonNull;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.UpdateDemographicsFragment;
import edu.alrizo.alrizo.model.patient.PatientDemographics;
import edu.alrizo.alrizo.model.patient.PatientDemographicsSection;

public class UpdateDemographicsActivity extends BaseActivity
{
	public PatientDemographics demographics;
	public PatientDemographicsSection selectedSection;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Call parent
		super.onCreate(savedInstanceState);
		
		// Look up an already attached fragment
		this.fragment = (UpdateDemographicsFragment)this.getSupportFragmentManager().findFragmentByTag("fragment_patient_update_demographics");
		
		// Retrieve from intent
		Bundle b = this.getIntent().getExtras();
		if (b != null)
		{
			this.selectedSection = (PatientDemographicsSection)b.getParcelable("SELECTED_SECTION");
			this.demographics = (PatientDemographics)b.getParcelable("ITEM");
		}
		
		// Retrieve from instance state
		if (savedInstanceState != null)
		{
			this.selectedSection = (PatientDemographicsSection)savedInstanceState.getParcelable("SELECTED_SECTION");
			this.demographics = (PatientDemographics)savedInstanceState.getParcelable("ITEM");
		}
		
		// Create the update demographics fragment if needed; arguments only when both values are present
		if (this.fragment == null)
		{
			this.fragment = new UpdateDemographicsFragment();
			Bundle args = new Bundle();
			// Example: if the intent carried ITEM but no SELECTED_SECTION, selectedSection is
			// null, so neither key is put and the fragment receives an empty bundle.
			if (this.selectedSection != null && this.demographics != null)
			{
				args.putParcelable("SELECTED_SECTION", this.selectedSection);
				args.putParcelable("ITEM", this.demographics);
			}
			this.loadFragment(this.fragment, "fragment_patient_update_demographics", args);
		}
	}
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Null values are skipped, so a missing key reads back as null from getParcelable in the
		// next onCreate.
		if (this.selectedSection != null) outState.putParcelable("SELECTED_SECTION", this.selectedSection);
		if (this.demographics != null) outState.putParcelable("ITEM", this.demographics);
	}
}
