/*
 * Shows the splash layout and, once its view exists, builds a SplashViewModel through
 * SplashViewModelFactory from the activity's application and the current identity and patient,
 * then connects it. The screen needs no login and reports an analytics screen name.
 */
package edu.alrizo.alrizo.ui.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.alrizo.patient.R
import edu.alrizo.alrizo.ui.BaseFragment

/**
 * A simple [Fragment] subclass.
 *
 * A [SplashFragment] subclass that acts as the splash screen for the application.
 */
class SplashFragment : BaseFragment<SplashViewModel>() {

    override fun getAnalyticsScreenName(): String? = getTrackingString(R.string.screen_name_app_splash)

    override fun isLoginNeeded(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is built only while an activity is attached. With no activity, viewModel
        // stays unset and connectAndObserveViewModel is never called.
        activity?.let {
            val factory = SplashViewModelFactory(it.application, currentIdentity, currentPatient)
            viewModel = ViewModelProvider(this, factory).get(SplashViewModel::class.java)
            connectAndObserveViewModel()
        }
    }

}
