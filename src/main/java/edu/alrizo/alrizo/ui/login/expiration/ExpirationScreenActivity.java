/*
 * Shows the expiration fragment in frag_container and watches the logged-in state of the login
 * view model it shares. When that state becomes PRELOGIN, it starts PreLoginActivity and finishes
 * itself. The observer is tied to this activity's lifecycle, so it stops when the activity is
 * destroyed.
 */
package edu.alrizo.alrizo.ui.login.expiration;

import android.content.Intent;
import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.ViewModelProvider;

import com.alrizo.patient.R;

import dagger.hilt.android.AndroidEntryPoint;

import edu.alrizo.alrizo.ui.login.LoginSharedViewModel;
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginActivity;
import edu.alrizo.alrizo.utility.authentication.LoggedInState;

/**
 * Hosts the expiration screen and follows the login flow's state: Restart session goes on to the
 * pre-sign-in screen (with this screen's extras, such as the existing user).
 */
@AndroidEntryPoint
@StabilityInferred(
        parameters = 1
)
public final class ExpirationScreenActivity extends Hilt_ExpirationScreenActivity {
    public static final int $stable = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only when no fragment has this tag yet. When the activity is recreated
        // and the fragment is restored, this keeps a second copy from stacking on top of it.
        if (getSupportFragmentManager().findFragmentByTag("fragment_expiration") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frag_container, new ExpirationScreenFragment(), "fragment_expiration")
                    .commit();
        }

        // ViewModelProvider(this) scopes the view model to this activity, so any fragment that
        // asks for it with the activity as owner gets the same instance and its state changes.
        new ViewModelProvider(this).get(LoginSharedViewModel.class).getLoggedInState().observe(this, state -> {
            if (state == LoggedInState.PRELOGIN) {
                Intent intent = new Intent(this, PreLoginActivity.class);
                // Other state values are ignored, so the activity stays on screen until PRELOGIN
                // arrives.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
                startActivity(intent);
                // Finishing takes the expiration screen off the back stack, so Back from the
                // pre-login screen does not return here.
                finish();
            }
        });
    }
}
