/*
 * Shows the user preferences as a Compose scaffold with a compact top bar above a list of
 * preference sections. On creation it may first reapply the locale switch, and only then sets the
 * content. The section list is chosen on every read: internal builds get all sections, and every
 * other build gets only the basic ones.
 */
package epic.mychart.android.library.preferences

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.ui.Modifier
import com.brivitra.patientengagement.core.compose.bar.CompactCoreTopBar
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import epic.mychart.android.library.api.classes.WPAPIUserManager
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus

/**
 * A CoreActivity that displays user preferences.
 */
class MyChartPreferencesActivity : CoreActivity() {
    companion object {
        /**
         * Grouped List of all preference data,
         * with internal-only sections included for Internal Builds.
         */
        private val items: List<PreferenceSection>
            get() {
                // items has a getter and no backing field, so this provider lookup and the build
                // check run again on each read.
                var componentAPIProvider = ComponentAPIProvider.getComponentAPIProvider()
                var application = componentAPIProvider.get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)

                // A missing application component is handled like a non-internal build, so the
                // basic sections are returned.
                if (application != null && application.isInternalBuild()) {
                    return PreferenceDefinitions.getAllSections()
                }
                return PreferenceDefinitions.getBasicSections()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The locale switch runs only when no user is authenticated, and it runs before
        // setContent, so the screen is built after it.
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            LocaleUtil.handleLocaleSwitch(this)
        }
        setContent {
            Scaffold(
                modifier = with(SystemBarsUtils) {
                    // The scaffold turns off start, top and end edge padding, while the list below
                    // turns off only top.
                    Modifier.addEdgeToEdgePadding(start = false, top = false, end = false)
                },
                topBar = { CompactCoreTopBar(
                    title = title.toString(),
                    actions = {},
                    theme = ThemeHelper.getTheme()
                ) },
                content = { paddingValues ->
                    MyChartPreferencesView(
                        preferences = items,
                        theme = ThemeHelper.getTheme() ?: PEThemeProvider.getCurrentTheme(),
                        modifier = with(SystemBarsUtils) { Modifier.addEdgeToEdgePadding(top = false) }
                            .padding(paddingValues)
                    )
                }
            )
        }
    }

}
