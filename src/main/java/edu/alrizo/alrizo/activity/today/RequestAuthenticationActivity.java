package edu.alrizo.alrizo.activity.today;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;
import edu.alrizo.alrizo.fragment.today.RequestAuthenticationFragment;

/**
 * Hosts RequestAuthenticationFragment (the ask to sign in that guards a Today feature); the fragment gets the caller's extras as its arguments.
 */
public class RequestAuthenticationActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fragment = (RequestAuthenticationFragment) getSupportFragmentManager().findFragmentByTag("fragment_request_authentication");

        // A fragment is created only when none with this tag survived re-creation.
        if (fragment == null)
        {
            fragment = new RequestAuthenticationFragment();
            Bundle extras = getIntent().getExtras();
            loadFragment(fragment, "fragment_request_authentication", extras != null ? extras : new Bundle());
        }
    }
}
