/*
 * Opens one message by passing a Message and a folder id to a MessageFragment. Both come from the
 * intent extras, are overridden by saved state on recreation, and are saved under the same keys.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.patient.Message;

import edu.alrizo.alrizo.fragment.patient.MessageFragment;

/**
 * Activity which will host the {@link MessageFragment} fragment.
 */
public class MessageActivity extends BaseActivity {
    private Message message;
    private String folderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_message");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            message = extras.getParcelable("MESSAGE");
            // The current field value, null at this point, is the default, so a missing FOLDER_ID
            // leaves folderId null.
            folderId = extras.getString("FOLDER_ID", folderId);
        }

        if (savedInstanceState != null) {
            // Saved state is read second, so after recreation it replaces what the intent
            // supplied.
            message = savedInstanceState.getParcelable("MESSAGE");
            folderId = savedInstanceState.getString("FOLDER_ID", folderId);
        }

        // Arguments are built only for a new fragment; a restored one keeps its original
        // arguments.
        if (fragment == null) {
            fragment = new MessageFragment();
            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putParcelable("MESSAGE", message);
            fragmentArguments.putString("FOLDER_ID", folderId);
            addFragment(fragment, "fragment_patient_message", fragmentArguments);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both values are always written, even when null, so the keys are always present for the
        // next onCreate.
        savedInstanceState.putParcelable("MESSAGE", message);
        savedInstanceState.putString("FOLDER_ID", folderId);
    }
}
