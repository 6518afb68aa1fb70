/*
 * Hosts MessageContactsFragment and serves as its ContactsProvider. The contact list lives in a
 * static field, so every instance of this activity shares it and it outlives any single instance.
 * The title, site id, key, contact type, selected contact, subject and three flags are read first
 * from the intent and then from saved state, which overrides. They are handed to a newly created
 * fragment and saved again in onSaveInstanceState. The shared list is replaced by a new empty list
 * only when INITIAL_LOAD is set and a new fragment is being created.
 */
package edu.alrizo.alrizo.activity.patient;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.patient.MessageContact;

import java.util.ArrayList;
import java.util.List;

import edu.alrizo.alrizo.fragment.patient.MessageContactsFragment;

/**
 * Activity representing messageContact.
 */
public class MessageContactsActivity extends BaseActivity implements MessageContactsFragment.ContactsProvider {

    @SuppressWarnings("unused")
    private static final String tag = MessageContactsActivity.class.getName();

    // Shared contact list, reset on initial load.
    private static List<MessageContact> contacts = new ArrayList<>();

    private String title;
    private String siteId;
    private String key;
    private String contactType;
    private MessageContact selectedContact;
    private MessageContact subject;
    /**
     * Stays false unless the intent or saved state sets INITIAL_LOAD.
     */
    private boolean initialLoad;
    private boolean dataLoaded = false;
    private boolean dataFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragment = (MessageContactsFragment) getSupportFragmentManager().findFragmentByTag("fragment_patient_message_contacts");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("TITLE", title);
            siteId = extras.getString("SITE_ID", siteId);
            key = extras.getString("KEY", key);
            // Each getString and getBoolean here uses the current field as its default, so a
            // missing key keeps the prior value or the declared default.
            initialLoad = extras.getBoolean("INITIAL_LOAD", initialLoad);
            // Unlike its neighbours, these have no default and come back null when the key is
            // missing.
            contactType = extras.getString("CONTACT_TYPE");
            selectedContact = extras.getParcelable("SELECTED_CONTACT");
            subject = extras.getParcelable("SUBJECT");
            dataLoaded = extras.getBoolean("IS_DATA_LOADED", dataLoaded);
            dataFound = extras.getBoolean("IS_DATA_FOUND", dataFound);
        }

        // Applied after the intent, so on recreation the saved values win key by key.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("TITLE", title);
            siteId = savedInstanceState.getString("SITE_ID", siteId);
            key = savedInstanceState.getString("KEY", key);
            initialLoad = savedInstanceState.getBoolean("INITIAL_LOAD", initialLoad);
            contactType = savedInstanceState.getString("CONTACT_TYPE");
            selectedContact = savedInstanceState.getParcelable("SELECTED_CONTACT");
            subject = savedInstanceState.getParcelable("SUBJECT");
            dataLoaded = savedInstanceState.getBoolean("IS_DATA_LOADED", dataLoaded);
            dataFound = savedInstanceState.getBoolean("IS_DATA_FOUND", dataFound);
        }

        if (fragment == null) {
            fragment = new MessageContactsFragment();
            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putString("TITLE", title);
            fragmentArguments.putString("SITE_ID", siteId);
            fragmentArguments.putString("KEY", key);
            fragmentArguments.putBoolean("INITIAL_LOAD", initialLoad);

            // The reset happens only here, so a recreated activity with a restored fragment keeps
            // the shared list intact; holders of the old list keep their own reference.
            if (initialLoad) {
                contacts = new ArrayList<>();
            }

            fragmentArguments.putString("CONTACT_TYPE", contactType);

            // Null values are left out, so the fragment sees a missing key instead of a null
            // entry.
            if (selectedContact != null) {
                fragmentArguments.putParcelable("SELECTED_CONTACT", selectedContact);
            }

            if (subject != null) {
                fragmentArguments.putParcelable("SUBJECT", subject);
            }

            fragmentArguments.putBoolean("IS_DATA_LOADED", dataLoaded);
            fragmentArguments.putBoolean("IS_DATA_FOUND", dataFound);
            addFragment(fragment, "fragment_patient_message_contacts", fragmentArguments);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("TITLE", title);
        savedInstanceState.putString("SITE_ID", siteId);
        savedInstanceState.putString("KEY", key);
        savedInstanceState.putBoolean("INITIAL_LOAD", initialLoad);
        savedInstanceState.putString("CONTACT_TYPE", contactType);

        // The same null rule applies in saved state, and since onCreate reads these keys without a
        // default, a missing key gives null again.
        if (selectedContact != null) {
            savedInstanceState.putParcelable("SELECTED_CONTACT", selectedContact);
        }

        if (subject != null) {
            savedInstanceState.putParcelable("SUBJECT", subject);
        }

        savedInstanceState.putBoolean("IS_DATA_LOADED", dataLoaded);
        savedInstanceState.putBoolean("IS_DATA_FOUND", dataFound);

    }

    @Override
    public List<MessageContact> getContacts() {
        // Returns the shared static list itself, so changes made through it are seen by every
        // instance.
        return contacts;
    }

    @Override
    public void setContacts(List<MessageContact> contacts) {
        // The parameter shadows the field, so the class-qualified name is needed to replace the
        // shared static reference.
        MessageContactsActivity.contacts = contacts;
    }
}
