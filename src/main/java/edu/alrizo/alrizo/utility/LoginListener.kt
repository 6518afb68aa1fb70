package edu.alrizo.alrizo.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import edu.alrizo.alrizo.AlriZoApplication
import epic.mychart.android.library.api.classes.WPAPIAuthentication
import epic.mychart.android.library.api.interfaces.IWPDeepLink
import epic.mychart.android.library.api.interfaces.listeners.IWPOnLoginListener

/**
 * The portal library's login listener for EpicLibrary.login: it hands the library the activity
 * that hosts the login (the given context, else the current one) and reports the outcome to the
 * app's listener, a failure with the library's login result.
 */
class LoginListener(
    private val epicLibraryLoginListener: EpicLibrary.EpicLibraryLoginListener,
    private val context: Context
) : IWPOnLoginListener {

    override fun getFragmentActivity(): FragmentActivity? =
        context as? FragmentActivity ?: AlriZoApplication.currentActivity as? FragmentActivity

    override fun getFragment(): Fragment? = null

    override fun onActivityResult(status: Int, customStatus: Int, data: Intent?, deepLink: IWPDeepLink?) {
        if (customStatus == Activity.RESULT_OK) {
            epicLibraryLoginListener.onSuccess()
        } else {
            val result = data?.let { WPAPIAuthentication.getLoginResult(it) }
            epicLibraryLoginListener.onFailure(result?.name ?: customStatus.toString(), "MyChart login failed: ${result ?: customStatus}")
        }
    }

    override fun startActivityForResult(intent: Intent, startingStatus: Int) {
        fragmentActivity?.startActivityForResult(intent, startingStatus)
    }
}
