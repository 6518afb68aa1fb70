/*
 * Shows the questionnaire list: it paints the inherited fragment container white, when one exists,
 * and then adds a QuestionnairesFragment under a fixed tag.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import androidx.core.content.ContextCompat;
import edu.alrizo.alrizo.fragment.patient.QuestionnairesFragment;

/**
 * Activity which will host the {@link QuestionnairesFragment} fragment.
 */
public class QuestionnairesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the background color to white
        if (fragContainer != null) {
            fragContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }

        // The tag lookup reuses a fragment restored after recreation, and a new one is added only
        // when none exists.
        fragment = (QuestionnairesFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_questionnaires");

        if (fragment == null) {
            fragment = new QuestionnairesFragment();
            addFragment(fragment, "fragment_patient_questionnaires");
        }
    }

}
