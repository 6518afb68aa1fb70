/*
 * Hosts ConditionsContentFragment for one Problem. It reads the Problem from the intent or from
 * saved state under "HEALTH_ISSUE", then creates the fragment with that Problem as an argument,
 * but only if no fragment with the tag was restored.
 */
package edu.alrizo.alrizo.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.search.ConditionsContentFragment;
import edu.alrizo.alrizo.model.patient.Problem;

public class ConditionContentActivity extends BaseActivity {

    public Problem healthIssue;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            healthIssue = extras.getParcelable("HEALTH_ISSUE");
        }

        if (savedInstanceState != null) {
            // Saved state is read second and wins. It always holds the key, because
            // onSaveInstanceState writes it even when it is null.
            healthIssue = savedInstanceState.getParcelable("HEALTH_ISSUE");
        }

        // Reusing the restored fragment keeps a recreated activity from adding a second one.
        fragment = (ConditionsContentFragment) getSupportFragmentManager().findFragmentByTag("fragment_condition_content");
        if (fragment == null) {
            fragment = new ConditionsContentFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("HEALTH_ISSUE", healthIssue);
            fragment.setArguments(arguments);
            loadFragment(fragment, "fragment_condition_content", arguments);
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("HEALTH_ISSUE", healthIssue);
    }
}
