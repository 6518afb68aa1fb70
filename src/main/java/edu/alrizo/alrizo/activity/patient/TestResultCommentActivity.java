/*
 * Shows the comment for a test result document: a Document parcelable and a data-type string come
 * from the launch intent, and saved state overrides them on recreation. Both are then given to a
 * new TestResultCommentFragment unless one is already attached under its tag. onSaveInstanceState
 * writes both keys back.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import androidx.annotation.NonNull;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.TestResultCommentFragment;
import edu.alrizo.alrizo.model.patient.Document;

public class TestResultCommentActivity extends BaseActivity
{
	public Document document;
	public String dataType;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Call parent
		super.onCreate(savedInstanceState);
		
		// Look up an already attached fragment
		this.fragment = (TestResultCommentFragment)this.getSupportFragmentManager().findFragmentByTag("fragment_patient_test_result_comment");
		
		// Retrieve from intent
		Bundle b = this.getIntent().getExtras();
		if (b != null)
		{
			this.document = (Document)b.getParcelable("DOCUMENT");
			// On a first launch dataType is still null, so null is the default when the intent has
			// no DATA_TYPE.
			this.dataType = b.getString("DATA_TYPE", this.dataType);
		}
		
		// Retrieve from instance state
		if (savedInstanceState != null)
		{
			this.document = (Document)savedInstanceState.getParcelable("DOCUMENT");
			// Passing the current field as default keeps the intent's data type when saved state
			// lacks the key, whereas document above becomes null in that case.
			this.dataType = savedInstanceState.getString("DATA_TYPE", this.dataType);
		}
		
		// Create the comment fragment if needed
		if (this.fragment == null)
		{
			this.fragment = new TestResultCommentFragment();
			Bundle args = new Bundle();
			args.putParcelable("DOCUMENT", this.document);
			args.putString("DATA_TYPE", this.dataType);
			this.fragment.setArguments(args);
			this.loadFragment(this.fragment, "fragment_patient_test_result_comment", args);
		}
	}
	
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("DOCUMENT", this.document);
		outState.putString("DATA_TYPE", this.dataType);
	}
	
}
