package edu.alrizo.alrizo.activity;

import android.os.Bundle;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import unnamed.LoginFragment;
import unnamed.eq;

/**
 * Hosts the login fragment in R.id.frag_container under the tag "fragment_login".
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eq fm = getSupportFragmentManager();
        fragment = (LoginFragment)fm.a("fragment_login");
        // A fragment is created only when none exists under the tag, so recreation does not stack
        // a second copy.
        if ( fragment == null ) {
            fragment = new LoginFragment();
            fm.a().a(R.id.frag_container, fragment, "fragment_login").c();
        }
    }

	@Override
	public void onBackPressed() {
		// Back closes this screen with a fade instead of the default transition.
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
