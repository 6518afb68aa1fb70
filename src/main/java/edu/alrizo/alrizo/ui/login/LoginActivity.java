package edu.alrizo.alrizo.ui.login;

import android.os.Bundle;

import com.alrizo.patient.R;

import dagger.hilt.android.AndroidEntryPoint;

import edu.alrizo.alrizo.utility.authentication.AuthenticationManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;

import javax.inject.Inject;

import androidx.fragment.app.FragmentManager;

/**
 * Hosts the login fragment in R.id.frag_container under the tag "fragment_login".
 */
@AndroidEntryPoint
public class LoginActivity extends Hilt_LoginActivity {

    @Inject
    public IdentityManager identityManager;

    @Inject
    public AuthenticationManager authenticationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("fragment_login") == null) {
            fm.beginTransaction().add(R.id.frag_container, new LoginFragment(), "fragment_login").commit();
        }
    }

	/**
	 * The login fragment hears of it first (with a stored user it switches accounts), then the
	 * screen closes.
	 */
	@Override
	public void onBackPressed() {
		LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("fragment_login");
		if (loginFragment != null) {
			loginFragment.onBackPressed();
		}
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
