/*
 * Hosts the message composer by passing a MessageSendFragment the contact, an optional message, a
 * message type and an optional subject. Values come from the intent extras, then from saved state,
 * which overrides, and they are saved under the same keys.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.patient.Message;
import edu.alrizo.alrizo.model.patient.MessageContact;

import edu.alrizo.alrizo.fragment.patient.MessageSendFragment;

/**
 * Activity which will host the {@link MessageSendFragment} fragment.
 */
public class MessageSendActivity extends BaseActivity {
    private MessageContact messageContact;
    private Message message;
    /**
     * Kept as the type when neither the intent nor saved state has a MESSAGE_TYPE key, because
     * both reads use the current value as the default.
     */
    private String messageType = "MSG";
    private MessageContact subject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragment = (MessageSendFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_message_send");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            messageContact = extras.getParcelable("MESSAGE_CONTACT");
            message = extras.getParcelable("MESSAGE");
            messageType = extras.getString("MESSAGE_TYPE", messageType);
            subject = extras.getParcelable("SUBJECT");
        }

        // Saved state wins on recreation, while the contact, message and subject come back null if
        // their keys are missing.
        if (savedInstanceState != null) {
            messageContact = savedInstanceState.getParcelable("MESSAGE_CONTACT");
            message = savedInstanceState.getParcelable("MESSAGE");
            messageType = savedInstanceState.getString("MESSAGE_TYPE", messageType);
            subject = savedInstanceState.getParcelable("SUBJECT");
        }

        if (fragment == null) {
            fragment = new MessageSendFragment();
            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putParcelable("MESSAGE_CONTACT", messageContact);

            // The message and subject are left out of the arguments when null, while the contact
            // is always put in, even if null.
            if (message != null) {
                fragmentArguments.putParcelable("MESSAGE", message);
            }

            if (subject != null) {
                fragmentArguments.putParcelable("SUBJECT", subject);
            }

            fragmentArguments.putString("MESSAGE_TYPE", messageType);
            // The same bundle is set on the fragment directly and also handed to addFragment.
            fragment.setArguments(fragmentArguments);
            addFragment(fragment, "fragment_patient_message_send", fragmentArguments);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Mirrors the arguments: the message and subject are saved only when non-null, and the
        // contact and type always.
        if (message != null) {
            savedInstanceState.putParcelable("MESSAGE", message);
        }
        if (subject != null) {
            savedInstanceState.putParcelable("SUBJECT", subject);
        }
        savedInstanceState.putParcelable("MESSAGE_CONTACT", messageContact);
        savedInstanceState.putString("MESSAGE_TYPE", messageType);
    }
}
