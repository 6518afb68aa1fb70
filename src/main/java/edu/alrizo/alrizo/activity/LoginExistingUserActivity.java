/*
 * Shows a LoginExistingUserFragment for an ExistingUser passed in the intent, keeps that user
 * across recreation through the saved state, and hands back presses to the fragment.
 */
package edu.alrizo.alrizo.activity;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.model.ExistingUser;

import edu.alrizo.alrizo.fragment.LoginExistingUserFragment;

public class LoginExistingUserActivity extends BaseActivity {

    private ExistingUser existingUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (LoginExistingUserFragment) getSupportFragmentManager().findFragmentByTag("fragment_login_existing_user");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            existingUser = extras.getParcelable("EXISTING_USER");
        }
        // Saved state is read after the extras, so a restored value replaces the intent's; a
        // restored bundle without the user sets the field to null.
        if (savedInstanceState != null) {
            existingUser = savedInstanceState.getParcelable("EXISTING_USER");
        }

        if (fragment == null) {
            fragment = new LoginExistingUserFragment();
            Bundle existingUserBundle = new Bundle();
            existingUserBundle.putParcelable("EXISTING_USER", existingUser);
            addFragmentWithArguments(fragment, "fragment_login_existing_user", existingUserBundle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null user is not written, and reading the missing key on restore gives null again.
        if (existingUser != null) {
            outState.putParcelable("EXISTING_USER", existingUser);
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called here, so the fragment alone decides whether the
        // screen closes.
        if (fragment != null)
            fragment.onBackPressed();
    }

}
