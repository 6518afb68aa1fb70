/*
 * Hosts a HealthIssuesFragment under the tag fragment_health_issues, creating and loading it only
 * when the fragment manager has not already restored one after recreation, so the container gets a
 * single copy.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.patient.HealthIssuesFragment;

public class HealthIssuesActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (HealthIssuesFragment) fragmentManager.findFragmentByTag("fragment_health_issues");

        if(fragment == null)
        {
            fragment = new HealthIssuesFragment();
            loadFragment(fragment, "fragment_health_issues");
        }
    }
}
