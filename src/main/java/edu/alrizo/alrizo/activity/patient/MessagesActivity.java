/*
 * Hosts the message list by adding a MessagesFragment, with no arguments, under a fixed tag.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.fragment.patient.MessagesFragment;

/**
 * Activity which will host the {@link MessagesFragment} fragment.
 */
public class MessagesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored after recreation is found here, so a second one is not added.
        fragment = (MessagesFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_messages");
        if (fragment == null) {
            fragment = new MessagesFragment();
            addFragment(fragment, "fragment_patient_messages");
        }
    }

}
