/*
 * Hosts the home page onboarding fragment and relays its dismissal. showOnboarding stores the user
 * context and an outer listener, then places a new HomePageOnboardingView in the
 * wp_hmp_onboarding_fragment container, passing itself as that fragment's listener.
 * onboardingDismissed removes the fragment from that container and passes the flag outward. The
 * view's context must be an AppCompatActivity.
 */
package com.brivitra.patientengagement.homepage.onboarding

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.onboarding.IOnboardingListener
import com.brivitra.patientengagement.core.session.UserContext

class HomePageOnboardingIntermediateView(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet), IOnboardingListener {
    private var listener: IOnboardingListener? = null
    private var userContext: UserContext? = null
    private var componentHost: IComponentHost? = null

    init {
        setComponentHost(context)
    }

    /**
     * componentHost stays null unless the context implements IComponentHost, and that null is
     * handed to the fragment.
     */
    private fun setComponentHost(context: Context) {
        if (context is IComponentHost) {
            componentHost = context
        }
    }

    fun showOnboarding(userContext: UserContext?, listener: IOnboardingListener?) {
        this.userContext = userContext
        this.listener = listener
        // This cast throws ClassCastException when the view sits under a context that is not an
        // AppCompatActivity.
        val fragmentActivity = context as AppCompatActivity
        val fm = fragmentActivity.supportFragmentManager
        val onboardingViewFragment =
            com.brivitra.patientengagement.homepage.onboarding.HomePageOnboardingView()
        onboardingViewFragment.initialize(this.userContext, this, componentHost)
        val transaction = fm.beginTransaction()
        // replace swaps out any fragment already in the container, so repeated calls leave one
        // onboarding fragment.
        transaction.replace(com.brivitra.patientengagement.homepage.R.id.wp_hmp_onboarding_fragment, onboardingViewFragment)
        transaction.commit()
    }

    override fun onboardingDismissed(doNotShowAgain: Boolean) {
        val fragmentActivity = context as AppCompatActivity
        val fm = fragmentActivity.supportFragmentManager
        val onboardingViewFragment =
            fm.findFragmentById(com.brivitra.patientengagement.homepage.R.id.wp_hmp_onboarding_fragment)
        if (onboardingViewFragment != null) {
            val transaction = fm.beginTransaction()
            transaction.remove(onboardingViewFragment).commit()
        }
        // The listener from the earlier showOnboarding call, if any, is told of the dismissal even
        // when no fragment was found to remove.
        listener?.onboardingDismissed(doNotShowAgain)
    }
}
