package edu.alrizo.alrizo.ui.login.prelogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import dagger.hilt.android.AndroidEntryPoint
import edu.alrizo.alrizo.ui.login.LoginActivity
import edu.alrizo.alrizo.ui.login.LoginSharedViewModel
import edu.alrizo.alrizo.utility.authentication.LoggedInState

/**
 * Hosts the pre-sign-in screen and follows the login flow's state: on to the login screen (with
 * this screen's extras, such as the existing user), or back to the caller once signed in.
 */
@AndroidEntryPoint
class PreLoginActivity : Hilt_PreLoginActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (supportFragmentManager.findFragmentByTag("fragment_pre_login") == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.frag_container, PreLoginFragment(), "fragment_pre_login")
                .commit()
        }

        ViewModelProvider(this).get(LoginSharedViewModel::class.java).loggedInState.observe(this) { state ->
            when (state) {
                LoggedInState.LOGIN -> {
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    this.intent.extras?.let { intent.putExtras(it) }
                    startActivity(intent)
                    finish()
                }
                LoggedInState.LOGGED_IN -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {}
            }
        }
    }
}
