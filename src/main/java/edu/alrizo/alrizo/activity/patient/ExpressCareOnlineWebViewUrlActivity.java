/*
 * Hosts an ExpressCareOnlineWebViewFragment and passes the back button to it.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.web.BaseWebViewActivity;

import edu.alrizo.alrizo.fragment.patient.ExpressCareOnlineWebViewFragment;

/**
 * A {@link BaseWebViewActivity} which will host a {@link ExpressCareOnlineWebViewFragment}
 * representing a web view.
 */
public class ExpressCareOnlineWebViewUrlActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This tag must match the one used in addFragment below, or recreation would add a second
        // fragment.
        fragment = (ExpressCareOnlineWebViewFragment)
                getSupportFragmentManager().findFragmentByTag("fragment_patient_data_tile");

        if (fragment == null) {
            fragment = new ExpressCareOnlineWebViewFragment();

            Bundle fragmentArguments = new Bundle();

            // The fragment gets an empty argument bundle.
            addFragment(fragment, "fragment_patient_data_tile", fragmentArguments);
        }
    }

    @Override
    public void onBackPressed() {
        // While the fragment exists it decides what back does, and the activity's default back
        // handling runs only when there is no fragment.
        if ( fragment != null ) {
            fragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
