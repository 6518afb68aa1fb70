package edu.alrizo.alrizo.ui.splash

import android.os.Bundle

import edu.alrizo.alrizo.activity.base.BaseActivity

/**
 * The launcher: hosts the splash screen, whose view model decides where the app goes next.
 * Notification taps and sign-off open it again with CLEAR_TOP, which brings back this instance.
 */
class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the tagged fragment, so a second copy is
        // only added on a fresh start.
        if (supportFragmentManager.findFragmentByTag("fragment_splash") == null) {
            loadFragment(SplashFragment(), "fragment_splash")
        }
    }
}
