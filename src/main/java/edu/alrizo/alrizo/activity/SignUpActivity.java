/*
 * Adds one SignUpFragment under the "fragment_sign_up" tag, reusing one already registered under
 * that tag so recreation does not add a duplicate.
 */
package edu.alrizo.alrizo.activity;

import android.os.Bundle;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.ui.signup.SignUpFragment;

public class SignUpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignUpFragment fragment = (SignUpFragment) getSupportFragmentManager().findFragmentByTag("fragment_sign_up");
        if ( fragment == null ) {
            fragment = new SignUpFragment();
            addFragment(fragment, "fragment_sign_up");
        }
    }
}
