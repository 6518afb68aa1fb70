/*
 * Displays one letter: the Letter parcelable comes from the launch intent, is replaced by the
 * saved-state copy on recreation, and is handed to a new LetterFragment under the "LETTER" key.
 * The tag lookup runs first, so a fragment that is already attached is kept and no new one is
 * built. onSaveInstanceState stores the current letter under the same key for the next onCreate.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import androidx.annotation.NonNull;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.LetterFragment;
import edu.alrizo.alrizo.model.patient.Letter;

public class LetterActivity extends BaseActivity
{
	public Letter letter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Call parent
		super.onCreate(savedInstanceState);
		
		// Look up an already attached fragment
		this.fragment = (LetterFragment)this.getSupportFragmentManager().findFragmentByTag("fragment_patient_letter");
		
		// Retrieve from intent
		Bundle b = this.getIntent().getExtras();
		if (b != null) this.letter = (Letter)b.getParcelable("LETTER");
		
		// Retrieve from instance state
		if (savedInstanceState != null) this.letter = (Letter)savedInstanceState.getParcelable("LETTER");
		
		// Create the letter fragment if needed
		if (this.fragment == null)
		{
			this.fragment = new LetterFragment();
			Bundle args = new Bundle();
			args.putParcelable("LETTER", this.letter);
			this.fragment.setArguments(args);
			this.loadFragment(this.fragment, "fragment_patient_letter", args);
		}
	}
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("LETTER", this.letter);
	}
}
