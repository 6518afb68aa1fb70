/*
 * An activity that shows, in Compose, either the EULA stored as an app asset or the privacy policy
 * URL from the application API. The USE_PRIVACY_URL intent extra decides which one. Accept and
 * dismiss events are passed on to EulaActions.
 */
package com.brivitra.patientengagement.onboarding.views

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

class OnboardingEulaContentsView : ComponentActivity() {
    /**
     * Starts as false, so the EULA is shown when the extra is missing.
     */
    private var usePrivacyUrl = false
    /**
     * This is resolved when the activity object is constructed, before onCreate, and may be null.
     */
    private val applicationApi =
        ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.Application, IApplicationComponentAPI::class.java
        )
    /**
     * This is null whenever no application API is registered.
     */
    val privacyPolicyUrl = applicationApi?.privacyPolicyURL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is read before setContent, so the first composition already sees the right
        // value.
        intent.extras?.let {
            usePrivacyUrl = it.getBoolean("USE_PRIVACY_URL")
        }
        setContent {
            Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colors.background
            ) {
                EulaScreen.show(
                    usePrivacyUrl = usePrivacyUrl,
                    eulaUrl = if (usePrivacyUrl) privacyPolicyUrl else "file:///android_asset/branding_EULA.html",
                    acceptEula = { EulaActions.acceptEULAFromContentView(it) },
                    acceptPrivacyPolicy = { EulaActions.acceptPrivacyPolicyFromContentView(it) },
                    dismiss = { EulaActions.returnFromEULAOrPrivacyPolicy(it) }
                )
            }
        }
    }
}
