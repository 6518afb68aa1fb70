/*
 * Lets a BaseViewModel request navigation without holding an activity. Each launcher builds an
 * Intent and hands it, wrapped in AppIntent, to onNewIntent, which leaves starting it to the
 * observer. The file covers external links behind a confirmation dialog, Custom Tabs, the sign-in,
 * pre-sign-in, expiration and sign-up screens, and alert dialog builders. Screen launches go
 * through launchActivityIntent, which copies the current identity and patient into the extras; the
 * sign-in, pre-sign-in and expiration launches also add the stored existing user.
 */
package edu.alrizo.alrizo.extension

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent
import com.alrizo.patient.R
import edu.alrizo.alrizo.RequestCode
import edu.alrizo.alrizo.ui.BaseViewModel
import edu.alrizo.alrizo.ui.dialog.AppAlertDialog
import edu.alrizo.alrizo.ui.login.LoginActivity
import edu.alrizo.alrizo.ui.login.expiration.ExpirationScreenActivity
import edu.alrizo.alrizo.ui.login.prelogin.PreLoginActivity
import edu.alrizo.alrizo.ui.signup.SignUpActivity
import edu.alrizo.alrizo.utility.AppIntent
import edu.alrizo.alrizo.utility.InternalStorage
import edu.alrizo.alrizo.utility.UserPreferences

/**
 * The view intent is sent only after the user taps OK; Cancel just closes the dialog.
 */
fun BaseViewModel.launchExternalWebLink(url: String) {
    showAppDialog(AppAlertDialog(true)
        .setTitle(R.string.dialog_external_web_link_title)
        .setMessage(R.string.dialog_external_web_link_message)
        .setNegativeButton(R.string.cancel)
        .setPositiveButton(R.string.ok) {
            onNewIntent(
                AppIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), null, false, true)
            )
        })
}

/**
 * Uses the same texts as launchExternalWebLink, but passes no OK action and returns the dialog
 * instead of showing it.
 */
fun BaseViewModel.getExternalWebLinkDialog() = AppAlertDialog(true)
    .setTitle(R.string.dialog_external_web_link_title)
    .setMessage(R.string.dialog_external_web_link_message)
    .setNegativeButton(R.string.cancel)
    .setPositiveButton(R.string.ok)

/**
 * Not tied to a view model, so any caller can build this dialog; it is returned unshown.
 */
fun getEpicAuthorizationFailedDialog() = AppAlertDialog(true)
    .setTitle(R.string.were_sorry)
    .setMessage(R.string.fragment_native_my_chart_authentication_failed_dialog_message)
    .setPositiveButton(R.string.ok)

/**
 * Flags are set only when given. The default bundle is fresh on each call, but a bundle the caller
 * supplies is changed in place by the identity and patient puts.
 */
fun BaseViewModel.launchActivityIntent(
    activityClass: Class<*>,
    flags: Int? = null,
    bundle: Bundle = Bundle(),
    shouldFinishCurrentActivity: Boolean = false,
    requestCode: Int? = null,
    skipCurrentUser: Boolean = false
) {
    val intent = Intent(getApplication<Application>(), activityClass).apply {
        flags?.let {
            setFlags(it)
        }
    }

    // Attach the current identity and patient unless skipCurrentUser is set
    if (!skipCurrentUser) {
        // Only non-null values are added, so the receiving activity must cope with missing keys.
        currentIdentity.value?.let { bundle.putParcelable("CURRENT_IDENTITY", it) }
        currentPatient.value?.let { bundle.putParcelable("CURRENT_PATIENT", it) }
    }

    intent.putExtras(bundle)

    onNewIntent(
        AppIntent(
            intent,
            requestCode,
            shouldFinishCurrentActivity
        )
    )
}

/**
 * The tab hides the URL bar on scroll and shows the page title, and this launch never finishes the
 * current activity.
 */
fun BaseViewModel.launchCustomTabIntent(url: String, requestCode: Int = RequestCode.IGNORE_REQUEST_CODE) {
    val intentBuilder = CustomTabsIntent.Builder().apply {
        setUrlBarHidingEnabled(true)
        setShowTitle(true)
    }

    val intent = intentBuilder.build().intent.apply {
        data = Uri.parse(url)
    }

    onNewIntent(
        AppIntent(
            intent,
            requestCode,
            false
        )
    )
}

/**
 * FLAG_ACTIVITY_SINGLE_TOP reuses a PreLoginActivity already at the top, and the existing user is
 * added only when InternalStorage returns one.
 */
fun BaseViewModel.launchPreSignIn(shouldFinishCurrentActivity: Boolean = false) {
    val bundle = Bundle()
    InternalStorage().getExistingUser(getApplication<Application>())?.let {
        bundle.putParcelable("EXISTING_USER", it)
    }
    launchActivityIntent(
        PreLoginActivity::class.java,
        Intent.FLAG_ACTIVITY_SINGLE_TOP,
        bundle,
        shouldFinishCurrentActivity,
        1
    )
}

/**
 * Mirrors launchPreSignIn, including request code 1, but targets LoginActivity.
 */
fun BaseViewModel.launchSignIn(shouldFinishCurrentActivity: Boolean = false) {
    val bundle = Bundle()
    InternalStorage().getExistingUser(getApplication<Application>())?.let {
        bundle.putParcelable("EXISTING_USER", it)
    }
    launchActivityIntent(
        LoginActivity::class.java,
        Intent.FLAG_ACTIVITY_SINGLE_TOP,
        bundle,
        shouldFinishCurrentActivity,
        1
    )
}

/**
 * Passes no request code and never finishes the current activity, unlike the sign-in launches,
 * which can.
 */
fun BaseViewModel.launchExpired() {
    val bundle = Bundle()
    InternalStorage().getExistingUser(getApplication<Application>())?.let {
        bundle.putParcelable("EXISTING_USER", it)
    }
    launchActivityIntent(
        ExpirationScreenActivity::class.java,
        Intent.FLAG_ACTIVITY_SINGLE_TOP,
        bundle
    )
}

/**
 * Carries only the identity and patient extras, with no existing user.
 */
fun BaseViewModel.launchSignUp() {
    launchActivityIntent(
        SignUpActivity::class.java,
        Intent.FLAG_ACTIVITY_SINGLE_TOP,
        requestCode = RequestCode.SIGN_UP
    )
}

/**
 * Reads the stored device id from UserPreferences on each call; nothing is cached here.
 */
fun BaseViewModel.getDeviceId() = UserPreferences(getApplication<Application>()).prefDeviceId
