/*
 * Hosts a QuestionnaireWebViewFragment for one Questionnaire. The questionnaire is taken from the
 * intent on first launch, or from saved state after recreation, and is passed to a new fragment as
 * "QUESTIONNAIRE".
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.web.BaseWebViewActivity;
import edu.alrizo.alrizo.model.patient.Questionnaire;

import edu.alrizo.alrizo.fragment.patient.QuestionnaireWebViewFragment;

/**
 * A {@link BaseWebViewActivity} subclass which will host the selected
 * {@link QuestionnaireWebViewFragment} within this activity.
 */
public class QuestionnaireWebViewUrlActivity extends BaseWebViewActivity {

    private Questionnaire questionnaire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup tag and the addFragment tag below are the same string, so a restored fragment
        // is found after recreation.
        fragment = (QuestionnaireWebViewFragment)
                getSupportFragmentManager().findFragmentByTag("fragment_patient_data_tile");

        // Only one source is read: saved state when it exists, otherwise the intent extras.
        if (savedInstanceState != null) {
            questionnaire = savedInstanceState.getParcelable("QUESTIONNAIRE");
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                questionnaire = extras.getParcelable("QUESTIONNAIRE");
            }
        }

        if (fragment == null) {
            fragment = new QuestionnaireWebViewFragment();

            Bundle fragmentArguments = new Bundle();
            // A missing questionnaire is passed as null; nothing here checks it.
            fragmentArguments.putParcelable("QUESTIONNAIRE", questionnaire);

            addFragment(fragment, "fragment_patient_data_tile", fragmentArguments);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // When the questionnaire is null the key is left out, and the next onCreate reads null.
        if (questionnaire != null) {
            outState.putParcelable("QUESTIONNAIRE", questionnaire);
        }

    }
}
