package edu.alrizo.alrizo.activity;

import android.os.Bundle;

import com.alrizo.patient.R;

import edu.alrizo.alrizo.activity.base.BaseActivity;

import edu.alrizo.alrizo.ui.login.LoginFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Hosts the login fragment in R.id.frag_container under the tag "fragment_login".
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        fragment = (LoginFragment)fm.findFragmentByTag("fragment_login");
        // A fragment is created only when none exists under the tag, so recreation does not stack
        // a second copy.
        if ( fragment == null ) {
            fragment = new LoginFragment();
            fm.beginTransaction().add(R.id.frag_container, fragment, "fragment_login").commit();
        }
    }

	@Override
	public void onBackPressed() {
		// Back closes this screen with a fade instead of the default transition.
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
