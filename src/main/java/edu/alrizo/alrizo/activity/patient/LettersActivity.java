/*
 * Hosts the letters list: onCreate reuses the LettersFragment found under its tag after
 * recreation, otherwise creates one and loads it through the two-argument loadFragment.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.LettersFragment;

public class LettersActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if ((this.fragment = (LettersFragment)this.getSupportFragmentManager().findFragmentByTag("fragment_patient_letters")) == null)
		{
			this.loadFragment(this.fragment = new LettersFragment(), "fragment_patient_letters");
		}
	}
}
