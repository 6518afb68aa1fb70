package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.LabCommentFragment;

/**
 * Screen that shows a single lab comment string, passed in under "COMMENTS" and handed on to
 * LabCommentFragment.
 */
public class LabCommentActivity extends BaseActivity
{
	protected String comments;
	
	/**
	 * This is where we read the comments from the entry intent before creating the fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Call parent
		super.onCreate(savedInstanceState);
		
		// Retrieve from intent
		Bundle b = this.getIntent().getExtras();
		// Saved instance state is read after the intent, so on recreation the saved value wins
		// over the original extra.
		if (b != null) this.comments = b.getString("COMMENTS");
		
		// Retrieve from instance state
		if (savedInstanceState != null) this.comments = savedInstanceState.getString("COMMENTS");
		
		// Set the container background white
		View contentContainer = this.fragContainer;
		// fragContainer may be null, so the background is only set when the container exists.
		if (contentContainer != null) contentContainer.setBackgroundColor(ContextCompat.getColor(this, com.alrizo.patient.R.color.white));
		
		// Create the fragment unless it is already attached
		if ((this.fragment = (LabCommentFragment)this.getSupportFragmentManager().findFragmentByTag("fragment_patient_lab_comment")) == null)
		{
			// Reached only on first creation; after recreation the tagged fragment is found again
			// and keeps its own arguments.
			this.fragment = new LabCommentFragment();
			Bundle args = new Bundle();
			args.putString("COMMENTS", this.comments);
			this.fragment.setArguments(args);
			this.loadFragment(this.fragment, "fragment_patient_lab_comment", args);
		}
	}
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stored even when null so the restore in onCreate reads the same key either way.
		outState.putString("COMMENTS", this.comments);
	}
}
