package edu.alrizo.alrizo.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.alrizo.patient.R;

import dagger.hilt.android.AndroidEntryPoint;

import edu.alrizo.alrizo.utility.authentication.AuthenticationManager;
import edu.alrizo.alrizo.utility.authentication.IdentityManager;
import edu.alrizo.alrizo.utility.authentication.LoggedInState;
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginActivity;

import javax.inject.Inject;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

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

        // The login flow's state that the fragment forwards: back to the pre-sign-in screen (with this
        // screen's extras, such as the existing user) when sign-in starts over.
        new ViewModelProvider(this).get(LoginSharedViewModel.class).getLoggedInState().observe(this, state -> {
            if (state == LoggedInState.PRELOGIN) {
                Intent intent = new Intent(this, PreLoginActivity.class);
                if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
                startActivity(intent);
                finish();
            }
        });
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
