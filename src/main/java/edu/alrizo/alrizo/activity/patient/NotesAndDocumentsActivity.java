/*
 * Hosts notes and documents on a searchable base activity: onCreate reuses the
 * NotesAndDocumentsFragment found under its tag, otherwise creates one and loads it through the
 * two-argument loadFragment.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseSearchableActivity;
import edu.alrizo.alrizo.fragment.patient.NotesAndDocumentsFragment;

public class NotesAndDocumentsActivity extends BaseSearchableActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if ((this.fragment = (NotesAndDocumentsFragment)this.getSupportFragmentManager().findFragmentByTag("fragment_patient_notes_and_documents")) == null)
		{
			this.loadFragment(this.fragment = new NotesAndDocumentsFragment(), "fragment_patient_notes_and_documents");
		}
	}
}
