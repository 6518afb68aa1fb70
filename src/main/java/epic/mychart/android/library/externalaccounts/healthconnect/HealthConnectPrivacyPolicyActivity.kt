/*
 * Shows a static Health Connect privacy screen built from the wp_health_connect_privacy_policy
 * layout. Its two paragraphs are filled with the application name and the server's brand name, and
 * a link opens the privacy policy URL in the prelogin internal web view. The MyChartActivity
 * overrides keep no saved or retained state and report content as always available and loaded.
 * Nothing has to be fetched before the screen is usable.
 */
package epic.mychart.android.library.externalaccounts.healthconnect

import android.os.Bundle
import android.view.View
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity
import com.brivitra.patientengagement.core.ui.MyChartTextView
import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.customactivities.configureEdgeToEdge
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer

internal class HealthConnectPrivacyPolicyActivity : MyChartActivity() {

    /**
     * No state is saved or retained across recreation, and handleRetainedObject always reports
     * true.
     */
    override fun getRetainedState(): Any? = null
    override fun saveState(outState: Bundle?) {}
    override fun loadState(savedInstanceState: Bundle?) {}
    override fun handleRetainedObject(retainedObject: Any?): Boolean = true
    override fun useCustomActionBar(): Boolean {
        return true
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_health_connect_privacy_policy)
    }

    override fun onStart() {
        super.onStart()
        // Loading is skipped once the activity is already finishing.
        if (!isFinishing) {
            loadContent()
        }
    }

    override fun initialize() {
        val applicationName = MyChartManager.getApplicationName(this)
        // Falls back to the application name when there is no current server or it has no brand
        // name; both format arguments are then the same string.
        val brandName = WebServer.currentServer?.myChartBrandName ?: applicationName
        // The lookups are nullable; with the safe calls below, a missing view just leaves its text
        // unset.
        val p1TextView = findViewById<MyChartTextView>(R.id.wp_health_connect_privacy_policy_p1_text)
        val p2TextView = findViewById<MyChartTextView>(R.id.wp_health_connect_privacy_policy_p2_text)

        setTitle(R.string.wp_health_connect_privacy_policy_title)

        p1TextView?.text = getString(R.string.wp_health_connect_privacy_policy_p1_text, applicationName, brandName)
        p2TextView?.text = getString(R.string.wp_health_connect_privacy_policy_p2_text, applicationName, brandName)

        val privacyPolicyLink = findViewById<MyChartTextView>(R.id.wp_health_connect_privacy_policy_link)
        // The listener is registered through the AppDynamics instrumentation helper; a tap builds
        // a web view intent for the privacy policy URL, passing null as the third argument.
        InstrumentationCallbacks.setOnClickListenerCalled(privacyPolicyLink, object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = PreloginInternalWebViewActivity.getApplicationWebViewIntent(this@HealthConnectPrivacyPolicyActivity, MyChartManager.getPrivacyPolicyURL(), null)
                startActivity(intent)
            }
        })

        // Passes this layout's status bar, action bar, root, main layout and scroll view to
        // configureEdgeToEdge.
        this.configureEdgeToEdge(
            findViewById(R.id.wp_sudo_status_bar),
            findViewById(R.id.wp_sudo_action_bar),
            findViewById(R.id.wp_root_component_view),
            findViewById(R.id.wp_main_layout_view),
            findViewById(R.id.wp_content_scrollview)
        )
    }

    /**
     * The text comes from local resources, so content is always treated as available and loaded,
     * and the two callbacks below do nothing.
     */
    override fun isContentAvailable(): Boolean = true
    override fun isContentLoaded(): Boolean = true
    override fun onContentReady() { /* Do nothing. */
    }

    override fun onContentUnavailable() { /* Do nothing. */
    }
}
