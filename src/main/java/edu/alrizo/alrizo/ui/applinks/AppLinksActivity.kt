/*
 * Collects a deep-link URI plus notification and page extras, then hands them to an
 * AppLinksFragment as its arguments bundle. Each field starts at its default, is overwritten by
 * any matching launch-intent extra, and then by any matching saved-state entry, so restored values
 * win over the intent. onSaveInstanceState writes the same keys that onCreate reads back, which
 * keeps the values across recreation. onNewIntent refreshes the fields and replaces the activity's
 * intent but does not rebuild the fragment.
 */
package edu.alrizo.alrizo.ui.applinks

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import edu.alrizo.alrizo.ui.BaseActivity

class AppLinksActivity : BaseActivity() {
    private var uri: Uri? = null
    private var notificationContentCategory = ""
    private var notificationContentId = ""
    private var notificationContentIsDefault = true
    private var notificationContentType = ""
    private var notificationContentName = ""
    private var url = ""
    private var pageTitle = ""
    private var action = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the window lay out beyond the screen bounds.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        var intent = intent
        // May be null when the activity was started without data.
        uri = intent.data
        var extras = intent.extras
        // With no extras every field keeps its default: empty strings and true for the default
        // flag.
        if (extras != null) {
            notificationContentCategory = extras.getString(
                "NOTIFICATION_CONTENT_CATEGORY",
                notificationContentCategory
            )
            notificationContentId = extras.getString("NOTIFICATION_CONTENT_ID", notificationContentId)
            notificationContentIsDefault = extras.getBoolean(
                "NOTIFICATION_CONTENT_IS_DEFAULT",
                notificationContentIsDefault
            )
            notificationContentType =
                extras.getString("NOTIFICATION_CONTENT_TYPE", notificationContentType)
            notificationContentName =
                extras.getString("NOTIFICATION_CONTENT_NAME", notificationContentName)
            url = extras.getString("URL", url)
            pageTitle = extras.getString("PAGE_TITLE", pageTitle)
            // ACTION goes into the action field, so the fragment bundle below carries it unless
            // saved state supplies another.
            action = extras.getString("ACTION", action)
        }
        // Runs after the intent block so a recreated activity uses its saved values. The URI is
        // replaced outright: it is saved only when non-null, so a missing entry leaves it null
        // even if the intent carried data.
        if (savedInstanceState != null) {
            uri = savedInstanceState.getParcelable("URI")
            notificationContentCategory = savedInstanceState.getString(
                "NOTIFICATION_CONTENT_CATEGORY",
                notificationContentCategory
            )
            notificationContentId =
                savedInstanceState.getString("NOTIFICATION_CONTENT_ID", notificationContentId)
            notificationContentIsDefault = savedInstanceState.getBoolean(
                "NOTIFICATION_CONTENT_IS_DEFAULT",
                notificationContentIsDefault
            )
            notificationContentType =
                savedInstanceState.getString("NOTIFICATION_CONTENT_TYPE", notificationContentType)
            notificationContentName =
                savedInstanceState.getString("NOTIFICATION_CONTENT_NAME", notificationContentName)
            url = savedInstanceState.getString("URL", url)
            pageTitle = savedInstanceState.getString("PAGE_TITLE", pageTitle)
            action = savedInstanceState.getString("ACTION", action)
        }
        // After recreation the fragment manager brings back the fragment under this tag, so a new
        // one is built only on first launch. A restored fragment keeps its first arguments, so
        // values read above reach it only the first time.
        var fragment = supportFragmentManager.findFragmentByTag("fragment_app_links") as AppLinksFragment?
        if (fragment == null) {
            fragment = AppLinksFragment()
            val fragmentBundle = Bundle()
            // A null URI becomes an empty string, so DATA_STRING is always present for the
            // fragment.
            fragmentBundle.putString(
                "DATA_STRING",
                if (uri == null) "" else uri.toString()
            )
            fragmentBundle.putString("NOTIFICATION_CONTENT_CATEGORY", notificationContentCategory)
            fragmentBundle.putString("NOTIFICATION_CONTENT_ID", notificationContentId)
            fragmentBundle.putBoolean("NOTIFICATION_CONTENT_IS_DEFAULT", notificationContentIsDefault)
            fragmentBundle.putString("NOTIFICATION_CONTENT_TYPE", notificationContentType)
            fragmentBundle.putString("NOTIFICATION_CONTENT_NAME", notificationContentName)
            fragmentBundle.putString("URL", url)
            fragmentBundle.putString("PAGE_TITLE", pageTitle)
            fragmentBundle.putString("ACTION", action)
            // Uses the same tag as the lookup above, so a later recreation finds this instance
            // instead of adding a second one.
            loadFragment(fragment, "fragment_app_links", fragmentBundle)
        }
    }

    /**
     * Refreshes the fields for an intent delivered to the running activity, but the fragment's
     * arguments stay as they were.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        var extras = intent.extras
        // Overwritten even when the new intent has no data, unlike the extras fields, which keep
        // their old values when extras are absent.
        uri = intent.data
        if (extras != null) {
            notificationContentCategory = extras.getString(
                "NOTIFICATION_CONTENT_CATEGORY",
                notificationContentCategory
            )
            notificationContentId = extras.getString("NOTIFICATION_CONTENT_ID", notificationContentId)
            notificationContentIsDefault = extras.getBoolean(
                "NOTIFICATION_CONTENT_IS_DEFAULT",
                notificationContentIsDefault
            )
            notificationContentType =
                extras.getString("NOTIFICATION_CONTENT_TYPE", notificationContentType)
            notificationContentName =
                extras.getString("NOTIFICATION_CONTENT_NAME", notificationContentName)
            url = extras.getString("URL", url)
            pageTitle = extras.getString("PAGE_TITLE", pageTitle)
            action = extras.getString("ACTION", action)
        }
        // Makes getIntent return this new intent, which the fragment reads on its next resume.
        setIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Skipped when null; on restore, a missing URI entry reads back as null.
        if (uri != null) {
            outState.putParcelable("URI", uri)
        }
        outState.putString("NOTIFICATION_CONTENT_CATEGORY", notificationContentCategory)
        outState.putString("NOTIFICATION_CONTENT_ID", notificationContentId)
        outState.putBoolean("NOTIFICATION_CONTENT_IS_DEFAULT", notificationContentIsDefault)
        outState.putString("NOTIFICATION_CONTENT_TYPE", notificationContentType)
        outState.putString("NOTIFICATION_CONTENT_NAME", notificationContentName)
        outState.putString("URL", url)
        outState.putString("PAGE_TITLE", pageTitle)
        outState.putString("ACTION", action)
    }
}
